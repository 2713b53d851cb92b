/*
 * Draws the view's tag string as a fixed prefix in front of the typed text. On the first measure
 * it adds up the tag's glyph widths with the view's own paint. It then widens the left padding by
 * that width, so typed text starts after the prefix. onDraw paints the tag at the original left
 * padding, on the first line's baseline. The tag must be a String set before the view is first
 * measured.
 */
package com.melmetor.guardio.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class PrefixEditText  extends AppCompatEditText {
    float prefixWidth;

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.prefixWidth = -1;

    }

    private void applyPrefixPadding(){
        // prefixWidth starts at -1 and is set below, so the padding grows only on the first
        // measure; a later measure would otherwise read the widened padding and add the prefix
        // width again.
        if(this.prefixWidth == -1){
            // viz. text: value of Tag
            // viz. paint: paint info of EditText
            // measure text and draw text position
            String tag = (String) getTag();
            int len = tag.length();
            float[] widths = new float[len];
            getPaint().getTextWidths(tag, widths);
            float textWidth = 0;
            for (int i = 0 ; i < len ; i++) {
                textWidth += widths[i];
            }

            // The left padding is read before it is changed, so it becomes the x where the prefix
            // is drawn; for example, 16px of padding and a 30px tag give 46px of new padding.
            this.prefixWidth = getCompoundPaddingLeft();
            int padding = (int)(textWidth + prefixWidth);
            setPadding(padding, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String tag = (String) getTag();
        canvas.drawText(tag, prefixWidth, getLineBounds(0, null), getPaint());

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        applyPrefixPadding();
    }
}
