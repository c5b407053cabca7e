/*
 * Holds a list of news items read by Gson. Each item exposes its feed fields along with derived
 * forms: an HTML-ready title, an unescaped description, content with rewritten mail links and a
 * localized date. One shared date pattern parses pubDate both for display and for ordering items
 * by publication time. The payload keys share_id, appimagesmall and appimage map onto id,
 * imageList and imageDetails.
 */
package com.norrovio.android.uniwuppertal.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.norrovio.android.uniwuppertal.util.DateUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;

public class NewsResponse extends Response
{
	private ArrayList<NewsItem> news;

	public ArrayList<NewsItem> getNews()
	{
		return news;
	}

	public static class NewsItem implements Serializable, Comparable<NewsItem>
	{

		/**
		 * Shared by every item; the English locale lets day and month names in pubDate parse
		 * whatever the device language is.
		 */
		private static final SimpleDateFormat sdfIn = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
		private static final String TAG = NewsItem.class.getName();
		private String title;
		private String description;
		private String link;
		private String category;
		private String pubDate;
		@SerializedName("share_id")
		public String id;
		private String content;
		@SerializedName("appimagesmall")
		private String imageList;
		@SerializedName("appimage")
		private String imageDetails;

		/**
		 * With html true, newlines become <br /> tags; with html false, or an empty or null title,
		 * the title comes back unchanged.
		 */
		public String getTitle(final boolean html)
		{
			if (html && !TextUtils.isEmpty(title))
			{
				return title.replace("\n", "<br />");
			}
			else
			{
				return title;
			}
		}

		public void setTitle(String title)
		{
			this.title = title;
		}

		/**
		 * Unescapes XML entities and returns the result; the field keeps the text as received, so
		 * every call gives the same text.
		 */
		public String getDescription()
		{
			String description = this.description;
			if (!TextUtils.isEmpty(description))
			{
				try
				{
					description = StringEscapeUtils.unescapeXml(description);
					description = new String(description.getBytes(), "UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
					Log.w(TAG, "How could UTF-8 be unsupported?", e);
				}
			}
			return description;
		}

		public String getLink()
		{
			return link;
		}

		public String getContent()
		{
			if (!TextUtils.isEmpty(content))
			{
				content = content.replace("{at}", "@");
				// replace obfuscated javascript mail links by plain mailto links
				int i = content.indexOf("<a href=\"javascript:linkTo_UnCryptMailto");
				while (i > -1)
				{
					final int j = content.indexOf('>', i);
					final int k = content.indexOf('<', j);
					final String mail = "<a href=\"mailto:" + content.substring(j + 1, k) + "\">";
					final String oldMail = content.substring(i, j + 1);
					// Each pass replaces only the first match of the old opening tag, so identical
					// tags are handled one per pass until the search at the loop's end finds none.
					content = content.replaceFirst(Pattern.quote(oldMail), mail);
					i = content.indexOf("<a href=\"javascript:linkTo_UnCryptMailto");
				}
			}
			// Never null: missing content gives an empty string.
			return content == null ? "" : content;
		}

		public void setContent(String content)
		{
			this.content = content;
		}

		public String getCategory()
		{
			return category;
		}

		public String getPubDate()
		{
			return pubDate;
		}

		/**
		 * Returns an empty string when context is null, pubDate is empty, or pubDate fails to
		 * parse; otherwise DateUtil formats the parsed date in its long form.
		 */
		public String getReadableDate(Context context)
		{
			String date = "";
			if (context != null && !TextUtils.isEmpty(pubDate))
			{
				try
				{
					final java.util.Date d = sdfIn.parse(pubDate);
					date = DateUtil.getLongDateFormat(context, d);
				}
				catch (ParseException e)
				{
					Log.e(TAG, "Could not parse date", e);
				}
			}
			return date;
		}

		public String getImageList()
		{
			return imageList;
		}

		public String getImageDetails()
		{
			return imageDetails;
		}

		@Override
		public String toString()
		{
			return title;
		}

		/**
		 * Compares the parsed pubDates; a missing or unreadable date counts as the oldest.
		 */
		@Override
		public int compareTo(final NewsItem newsItem)
		{
			return Long.compare(getPubTime(), newsItem.getPubTime());
		}

		/**
		 * Long.MIN_VALUE lies below any real timestamp, so an ascending sort puts such items
		 * first.
		 */
		private long getPubTime()
		{
			if (!TextUtils.isEmpty(pubDate))
			{
				try
				{
					return sdfIn.parse(pubDate).getTime();
				}
				catch (ParseException e)
				{
					// counts as the oldest, as below
				}
			}
			return Long.MIN_VALUE;
		}

	}
}
