package app.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The home screen's event picture frame keeps a 16:9 shape whatever height it is offered.
@RunWith(RobolectricTestRunner.class)
public class AspectRatioFrameLayoutTest {
    @Test
    public void heightIsNineSixteenthsOfWidth() {
        AspectRatioFrameLayout frame = new AspectRatioFrameLayout(RuntimeEnvironment.getApplication());
        frame.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST));
        assertEquals(1600, frame.getMeasuredWidth());
        assertEquals(900, frame.getMeasuredHeight());
    }
}
