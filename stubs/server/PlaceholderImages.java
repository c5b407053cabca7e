// Writes the placeholder pictures of the replacement server for the university backend:
// one solid colour each. Run from the project root: java stubs/server/PlaceholderImages.java
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Each row holds a path below stubs/server/data/img, a width, a height and an RGB colour; main
 * fills a picture of that size with the colour, makes any missing folders and writes it as PNG.
 */
public class PlaceholderImages {
    public static void main(String[] args) throws Exception {
        Object[][] images = {
            {"rooms/K.11.07.png", 160, 90, 0x1565C0}, {"rooms/I.13.65.png", 160, 90, 0x2E7D32},
            {"rooms/HB.02.01.png", 160, 90, 0x6A1B9A},
            {"cards/studiausweis.png", 170, 108, 0x0277BD}, {"cards/bib.png", 170, 108, 0xEF6C00},
            {"cards/sportscard.png", 170, 108, 0x2E7D32}, {"cards/fitnesscard.png", 170, 108, 0xC62828},
            {"news/n-2001.png", 160, 90, 0x00838F}, {"news/n-2002.png", 160, 90, 0xAD1457},
            {"actions/wlan.png", 64, 64, 0x283593}, {"actions/drucken.png", 64, 64, 0x558B2F},
            {"libraries/grifflenberg.png", 160, 90, 0x4E342E}, {"libraries/freudenberg.png", 160, 90, 0x37474F},
            {"libraries/haspel.png", 160, 90, 0x9E9D24},
            {"canteens/mensa.png", 160, 90, 0xF9A825}, {"canteens/freudenberg.png", 160, 90, 0xD84315},
            {"canteens/haspel.png", 160, 90, 0x00695C},
            {"campus/freudenberg.png", 160, 90, 0x1E88E5}, {"campus/grifflenberg.png", 160, 90, 0x43A047},
            {"campus/haspel.png", 160, 90, 0x8E24AA},
            {"nav/semesterticket.png", 48, 48, 0x546E7A}, {"nav/hochschulsport.png", 48, 48, 0xE53935},
        };
        for (Object[] image : images) {
            BufferedImage picture = new BufferedImage((Integer) image[1], (Integer) image[2], BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = picture.createGraphics();
            graphics.setColor(new Color((Integer) image[3]));
            graphics.fillRect(0, 0, picture.getWidth(), picture.getHeight());
            graphics.dispose();
            File file = new File("stubs/server/data/img/" + image[0]);
            file.getParentFile().mkdirs();
            ImageIO.write(picture, "png", file);
        }
    }
}
