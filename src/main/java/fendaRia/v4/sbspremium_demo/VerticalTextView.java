/*
 * Draws the text of a TextView rotated a quarter turn so it reads bottom to top. onMeasure swaps
 * the sizes it reports, and onDraw uses the original sizes to rotate the canvas.
 */
package fendaRia.v4.sbspremium_demo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class VerticalTextView extends TextView {
    private final Rect bounds = new Rect();
    /**
     * Hold the unrotated measured height and width, set in onMeasure.
     */
    private int lastBaseline;
    private int width;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Moves the origin to the bottom-right corner of the swapped view and turns by -90
        // degrees, so the x axis of the text runs upward.
        canvas.translate(lastBaseline, width);
        canvas.rotate(-90);
        Paint paint = getPaint();
        paint.setColor(getTextColors().getDefaultColor());
        String text = getPlainText();
        paint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, getCompoundPaddingLeft(), (bounds.height() - lastBaseline) / 2, paint); //For centering the text
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        lastBaseline = getMeasuredHeight();
        // For text measured 200 wide and 40 tall, the view reports 40 wide and 200 tall.
        setMeasuredDimension(lastBaseline, width);
    }

    private String getPlainText(){
        return (super.getText()).toString();
    }
}
