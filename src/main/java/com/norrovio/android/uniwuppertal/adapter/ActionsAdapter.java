/*
 * Shows a list of action items in a RecyclerView. Each row renders its title from HTML and may
 * also show a description, a link with a share button, and a remote image; each optional view is
 * hidden when its field is empty. The view holder handles clicks: tapping the link opens it
 * through IntentUtil, and the share button builds text from the title, description and link and
 * passes it to a share intent. The list passed in is stored by reference and read on every bind
 * and click.
 */
package com.norrovio.android.uniwuppertal.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.toolbox.NetworkImageView;
import com.norrovio.android.uniwuppertal.backend.ServiceInterface;
import com.norrovio.android.uniwuppertal.model.ActionResponse.ActionItem;
import com.norrovio.android.uniwuppertal.util.IntentUtil;

import de.uniwuppertal.campusapp.R;

import java.util.ArrayList;

public class ActionsAdapter extends RecyclerView.Adapter<ActionsAdapter.ActionListViewHolder> {

    private ArrayList<ActionItem> mActionList;
    /**
     * Used for image loading and for the web and share intents; clicks are ignored while it is
     * null.
     */
    private Context mContext;

    public ActionsAdapter(ArrayList<ActionItem> actionList, Context context) {
        mActionList = actionList;
        mContext = context;
    }

    @Override
    public ActionListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than mContext.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_item_action, parent, false);
        return new ActionListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ActionListViewHolder viewHolder, int position) {
        ActionItem actionItem = mActionList.get(position);

        // API 24 and later use the overload that takes a mode flag; older versions use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewHolder.mTvActionTitle.setText(Html.fromHtml(actionItem.getTitle(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            viewHolder.mTvActionTitle.setText(Html.fromHtml(actionItem.getTitle()));
        }

        // Each optional view is set to visible or gone in both branches, because a recycled holder
        // would otherwise show the previous item's state.
        if (!TextUtils.isEmpty(actionItem.getDescription())) {
            viewHolder.mTvActionDescription.setVisibility(View.VISIBLE);
            viewHolder.mTvActionDescription.setText(actionItem.getDescription());
        } else {
            viewHolder.mTvActionDescription.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(actionItem.getLink())) {
            viewHolder.mTvActionUrl.setVisibility(View.VISIBLE);
            viewHolder.mTvActionUrl.setText(actionItem.getLink());
            // The link is also kept as the view's tag, so onClick can read it without looking up
            // the item.
            viewHolder.mTvActionUrl.setTag(actionItem.getLink());
            // The share button is shown only when there is a link, because the shared text always
            // ends with the link.
            viewHolder.mIvShare.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mTvActionUrl.setVisibility(View.GONE);
            viewHolder.mIvShare.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(actionItem.getImage())) {
            viewHolder.mIvAction.setVisibility(View.VISIBLE);
            ServiceInterface.getInstance(mContext).setImage(viewHolder.mIvAction, actionItem.getImage(),
                    android.R.color.transparent, android.R.color.transparent, true);
        } else {
            viewHolder.mIvAction.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mActionList.size();
    }

    /**
     * Non-static inner class, so click handling can reach the adapter's mActionList and mContext.
     */
    class ActionListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mTvActionTitle;
        private TextView mTvActionDescription;
        private TextView mTvActionUrl;
        private NetworkImageView mIvAction;
        private View mIvShare;

        ActionListViewHolder(View itemView) {
            super(itemView);
            mTvActionTitle = itemView.findViewById(R.id.tvTitle);
            mTvActionDescription = itemView.findViewById(R.id.tvDescription);
            mTvActionUrl = itemView.findViewById(R.id.tvUrl);
            // Both clickable views use this holder as their listener, and onClick tells them apart
            // by view id.
            mTvActionUrl.setOnClickListener(this);
            mIvAction = itemView.findViewById(R.id.ivAction);
            mIvShare = itemView.findViewById(R.id.ivShare);
            mIvShare.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mContext != null) {
                switch (view.getId()) {
                    case R.id.ivShare: {
                        // getAdapterPosition returns -1 (NO_POSITION) while a row is being removed
                        // or rebound; the bounds check drops such clicks.
                        int position = getAdapterPosition();
                        if (position >= 0 && position < mActionList.size()) {
                            ActionItem actionItem = mActionList.get(position);
                            shareContent(actionItem);
                        }
                    }
                    break;
                    case R.id.tvUrl:
                        // The tag is set in onBindViewHolder only when the link is non-empty,
                        // which is also the only case in which tvUrl is visible.
                        IntentUtil.startWebIntent(mContext, view.getTag().toString());
                        break;
                }
            }
        }

        private void shareContent(ActionItem actionItem) {
            // Example: title "Open day", an empty description and link "L" give "Open day\n\nL";
            // an empty part is skipped along with its separator. The title goes in raw, so its
            // HTML markup is not rendered here.
            String sharingContent = "";
            if (!TextUtils.isEmpty(actionItem.getTitle())) {
                sharingContent += actionItem.getTitle() + "\n\n";
            }
            if (!TextUtils.isEmpty(actionItem.getDescription())) {
                sharingContent += actionItem.getDescription() + "\n\n";
            }
            sharingContent += actionItem.getLink();
            IntentUtil.startShareIntent(mContext, mContext.getString(R.string.share_title_action), sharingContent);
        }
    }
}
