/*
 * A vertical level bar. set clamps the level to the range 0 to 1 and requests a redraw; onDraw
 * clips the canvas to the bottom part and draws the full fill drawable there, so the bar rises
 * from the bottom.
 */
package app.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.callelin.soundrecorderpro.R;

public class LevelMeterView extends View {
	public final Drawable fillDrawable;
	public float level;
	
	public LevelMeterView(Context context) {
		super(context, null, android.R.attr.progressBarStyleHorizontal);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT
				, ViewGroup.LayoutParams.MATCH_PARENT);
		lp.weight = 1.0f;
		super.setLayoutParams(lp);
		
		// This is needed so that onDraw runs for this view.
		super.setWillNotDraw(false);
		
		super.setBackgroundResource(R.drawable.ampl_ind_vertical_border);
		
		fillDrawable = getResources().getDrawable(R.drawable.ampl_ind_vertical_full, null);
	}
	
	public void set(float level) {
		if(level < 0) level = 0;
		else if(level > 1) level = 1;
		
		this.level = level;
		
		invalidate();
	}
	
	@Override
	public synchronized void onDraw(Canvas canvas) {
		final int w=getWidth(), h=getHeight();
		// With a height of 101 and a level of 0.25, the clip starts at 0.75 × 100 = 75 and shows
		// rows 75 to 100.
		canvas.clipRect(0, (1-level) * (h-1), w-1, h-1);
		
		fillDrawable.setBounds(0, 0, w, h);
		fillDrawable.draw(canvas);
	}
}
