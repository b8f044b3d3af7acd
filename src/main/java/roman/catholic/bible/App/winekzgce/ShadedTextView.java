package roman.catholic.bible.App.winekzgce;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * Paints a translucent black box behind each laid-out line before drawing the text, so the text
 * stays readable over any background.
 */
public class ShadedTextView extends AppCompatTextView {
    public ShadedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
    // Тень для цвета фона
    @Override
    protected void onDraw(Canvas canvas) {
        Layout layout = getLayout();

        // The layout is null until the view has been measured; only the text is drawn then.
        if (layout != null) {
            int lineCount = layout.getLineCount();
            Rect bounds = new Rect();
            Paint fillPaint = new Paint();
            fillPaint.setColor(Color.BLACK);
            fillPaint.setAlpha(200);
            for (int i = 0; i < lineCount; i++) {

                bounds.top = getLayout().getLineTop(i);
                bounds.left = (int) (getLayout().getLineLeft(i) - 10.0f);
                bounds.right = (int) getLayout().getLineRight(i) + 10;
                float space = getLayout().getSpacingAdd();
                // Boxes for every line except the last stop short by the added line spacing,
                // leaving a gap between lines. The last line keeps its full height.
                if(i+1==lineCount)
                    space=0;
                bounds.bottom = (int) (getLayout().getLineBottom(i) - space);
                // Moved by the padding, as the text is.
                bounds.offset(getTotalPaddingLeft(), getTotalPaddingTop());
                canvas.drawRect(bounds, fillPaint);
            }
        }
        // The text is drawn after the boxes so it sits on top of them; the background is drawn
        // before onDraw, under both.
        super.onDraw(canvas);
    }
}
