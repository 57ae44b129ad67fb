/*
 * Holds one tile of the pair-matching game: a grid position, a pair id shared by exactly two
 * tiles, optional text and an int state. FindPairsFragment uses state 0 for face down, 1 for
 * picked and 2 for matched. Tiles without text draw their picture with createImage, which paints
 * the image for the pair id over a solid background colour.
 */
package i9;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.resources.ColorRes;

import java.io.Serializable;

import app.dashboard4.AccessChecker;

import androidx.core.content.ContextCompat;

public class Card implements Serializable {

    private int position;
    private int pairId;
    private String text;
    private int state;

    /**
     * A position and pair id of -1 mark an empty pick slot. FindPairsFragment counts a slot as
     * filled only when its pairId is not -1.
     */
    public Card() {
        this.position = -1;
        this.pairId = -1;
        this.state = 0;
    }

    /**
     * Builds the text half of a pair; the text is shown in place of an image.
     */
    public Card(int pos, int pairId, String txt) {
        this.state = 0;
        this.position = pos;
        this.pairId = pairId;
        this.text = txt;
    }

    /**
     * Builds the image half of a pair; text stays null, which makes the fragment call createImage.
     */
    public Card(int pos, int pairId) {
        this.state = 0;
        this.position = pos;
        this.pairId = pairId;
    }

    public int getPosition() {
        return this.position;
    }

    public String getText() {
        return this.text;
    }

    public int getPairId() {
        return this.pairId;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int st) {
        this.state = st;
    }

    /**
     * Loads the picture for pairId, fills a bitmap of the same size with the background colour and
     * draws the picture on top, so transparent pixels show that colour. Returns null when no
     * picture loads, when memory runs out or when any exception is thrown.
     */
    public Bitmap createImage(Context context) {
        try {
            final int bgColor = ContextCompat.getColor(context, ColorRes.cardImageBackground);
            Bitmap result = null;
            Bitmap original = AccessChecker.loadWordImage(context, 2, this.pairId);

            if (original != null) {
                Bitmap bg = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
                bg.eraseColor(bgColor);
                Bitmap bgCopy = bg.copy(Bitmap.Config.ARGB_8888, true);

                // Width and height are passed unchanged, so the scale keeps the picture's size.
                original = Bitmap.createScaledBitmap(original, original.getWidth(), original.getHeight(), false);

                Bitmap copy = original.copy(Bitmap.Config.ARGB_8888, true);

                result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), copy.getConfig());
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(bgCopy, new Matrix(), paint);
                canvas.drawBitmap(copy, 0, 0, paint);
            }

            return result;

        } catch (OutOfMemoryError e) {
            //ignoring
        } catch (Exception e) {

        }

        return null;
    }
}
