/*
 * Draws one memory round on a canvas and, after a delay, hands over to Calc to ask about it. The
 * example type comes from MemActivity.example or, when that is 0, from the round's seed.
 * MemActivity.level sets how many items appear and sets MemActivity.bonusmax, while MemActivity.i
 * sets how long the items stay. The answer Calc checks is left in the static nsum or elem_count,
 * with example and element telling Calc which question to show. Every draw reseeds from the same
 * seed, so a redraw repeats the set. postSwitch, onPause and onResume share switchAllowed and the
 * handler to schedule, cancel and repost the switch.
 */
package free.mem.rivex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.Random;

public class Examples extends Activity {
	
	/**
	 * Sum of all values on the example 1 tiles, read by Calc as the answer.
	 */
	public static int nsum;
	/**
	 * Count of the items in examples 2 and 3 that match element, or of all items when element is
	 * 0.
	 */
	public static int elem_count;
	/**
	 * 0 means every item is counted; 1 to 4 limits the count to items of that variant.
	 */
	public static int element;
    public static String nfile;
	public static int example;
	/**
	 * Delay in ms before switching to Calc. Because it is static, onResume reposts with the value
	 * from the last draw.
	 */
	static int time;
	/**
	 * 1 lets a posted switch fire; onPause and onDestroy set it to 0 and onResume sets it back.
	 */
	int switchAllowed = 1;
	/** Seeds every draw of this round, so a redraw shows the same set and keeps its answer. */
	final long seed = new Date().getTime() * 123;
	/** True once the switch to Calc is posted, so a redraw posts no second one. */
	boolean switchPosted;
	final Handler handler = new Handler();
	MediaPlayer mediaPlayer;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GraphicsView v = new GraphicsView(this);
        setContentView(v);
        switchAllowed = 1;
        setVolumeControlStream(AudioManager.STREAM_MUSIC);       
   }
    
    public class GraphicsView extends View {
        public GraphicsView(Context context) {
            super(context);
        }

        protected void onDraw(Canvas c) {
        	
    		Bitmap bm;
        	Random generator = new Random(seed);
        	// Each draw starts from the round's seed; generator2 below adds the stick index to it.
        	bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("field", "drawable", getPackageName()));	
    		int field;
    		// On low-density canvases wider than 500 px, the density is raised to DENSITY_HIGH
    		// before any bitmap is drawn.
    		if((c.getDensity()<DisplayMetrics.DENSITY_HIGH)&&(c.getWidth()>500)) c.setDensity(DisplayMetrics.DENSITY_HIGH);
    		c.drawBitmap(bm, 0, 0, null);
    		
    		// Setup picks use their own generator from the same seed, so they replay identically
    		// without shifting the item draws taken from generator.
    		Random generator1 = new Random(seed);
    		// When MemActivity.example is 0, nextInt(3)+1 gives a type from 1 to 3.
    		example = (MemActivity.example == 0) ? generator1.nextInt(3)+1 : MemActivity.example;
    		element = 0;
    		switch (example){
    			case 1: 
    				switch(MemActivity.level){
    					// Level 4 forces MemActivity.i to 15, so the timing chain below always
    					// yields 2000 ms; it also raises bonusmax to 1000.
    					case 1: field = 2;MemActivity.bonusmax = 250;
    				    	break;
    					case 2: field = 3;MemActivity.bonusmax = 250;
    				    	break;
    					case 3: field = 4;MemActivity.bonusmax = 250;
    				    	break;
    					case 4: field = 4;MemActivity.i=15;MemActivity.bonusmax = 1000;
    				    	break;
    					default: field = 0;
    					}
    				// Fewer than 4 rounds give 4000 ms, and each further band of three removes 500
    				// ms, down to 2000; for example, i = 8 gives 3000 ms.
    				if(MemActivity.i<4) time = 4000;
    				else if(MemActivity.i<7) time = 3500;
    				else if(MemActivity.i<10) time = 3000;
					else if(MemActivity.i<13) time = 2500;
					else time = 2000;
    			    break;
    			case 2: 
    				switch(MemActivity.level){
    					// Item counts are 2 to 8 at level 1, 5 to 11 at level 2 and 8 to 17 at
    					// levels 3 and 4, which stays within the 20-slot arrays used for example
    					// 3.
    					case 1: field = generator1.nextInt(7)+2;MemActivity.bonusmax = 250;
    				    	break;
    					case 2: field = generator1.nextInt(7)+5;MemActivity.bonusmax = 250;
    				    	break;
    					case 3: field = generator1.nextInt(10)+8;MemActivity.bonusmax = 250;
    				    	break;
    					case 4: field = generator1.nextInt(10)+8;MemActivity.i=15;MemActivity.bonusmax = 1000;
    				    	break;
    					default: field = 0;
    					}
    				// nextInt(5) gives 0 to 4, where 0 makes the question count every item.
    				element = generator1.nextInt(5);
    				if(MemActivity.i<4) time = 4000;
    				else if(MemActivity.i<7) time = 3500;
    				else if(MemActivity.i<10) time = 3000;
					else if(MemActivity.i<13) time = 2500;
					else time = 2000;
    			    break;
    			case 3: 
    				switch(MemActivity.level){
    					case 1: field = generator1.nextInt(7)+2;MemActivity.bonusmax = 250;
    				    	break;
    					case 2: field = generator1.nextInt(7)+5;MemActivity.bonusmax = 250;
    				    	break;
    					case 3: field = generator1.nextInt(10)+8;MemActivity.bonusmax = 250;
    				    	break;
    					case 4: field = generator1.nextInt(10)+8;MemActivity.i=15;MemActivity.bonusmax = 1000;
    				    	break;
    					default: field = 0;
    					}
    				element = generator1.nextInt(5);
    				if(MemActivity.i<4) time = 4000;
    				else if(MemActivity.i<7) time = 3500;
    				else if(MemActivity.i<10) time = 3000;
					else if(MemActivity.i<13) time = 2500;
					else time = 2000;
    			    break;
			default: field = 0;
    		}
    		switch (example){    			
    			case 1: 
    				nsum=0;PlaySound("domino");
    				for (int i = 1; i < field+1; i++) {
    					nfile = "d";
    					int p1 = generator.nextInt(7);
    					int p2 = generator.nextInt(7);
    					// Each value is 0 to 6 and the name puts the smaller first; for example, 5
    					// and 2 give "d25" and add 7 to nsum.
    					nsum = nsum+p1+p2;
    					if(p1<p2) nfile+=p1+""+p2;
    					else nfile+=p2+""+p1;
    					bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(nfile, "drawable", getPackageName()));   	        	
    					c.save();
    					// Tiles are centred horizontally and spaced evenly over the height less 50
    					// px; a height of 850 with 3 tiles gives centres at 200, 400 and 600.
    					c.translate(c.getWidth()/2 - bm.getWidth()/2, (c.getHeight()-50)/(field+1)*i - bm.getHeight()/2);
    					c.rotate(0, 0, 0);
    					c.drawBitmap(bm, 0, 0, null);
    					c.restore();
    				} 
    			    break;
    			case 2: 
    				elem_count = 0;PlaySound("sticks");
    				for (int i = 1; i < field+1; i++) {
    					nfile = "s";
    					int p1 = generator.nextInt(4)+1;
    					// With element 2, only "s2" sticks are counted.
    					if(element<1 | element==p1)elem_count++;
    					nfile+=p1;
    					bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(nfile, "drawable", getPackageName()));
    					c.save();
    					int x;
    					int y;
    					// The random point is where the bitmap's top-left corner lands before
    					// rotation.
    					x = generator.nextInt(c.getWidth()-50);
    					y = generator.nextInt(c.getHeight()-150);
    					c.translate(x, y);
    					int ang;
    					// A separate generator per stick keeps the varying number of angle tries
    					// from consuming generator's sequence, so later sticks keep their places
    					// on a redraw.
    					Random generator2 = new Random(seed +i);
    					int row = 0;
    					// pick an angle that keeps the far end of the stick inside the canvas, at most 1000 tries
    					do{
    						ang = generator2.nextInt(360);
    						row++;
    					}while(((x+bm.getHeight()*Math.sin((Math.PI*ang)/-180)) <= 10 | (x+bm.getHeight()*Math.sin((Math.PI*ang)/-180)) >= c.getWidth()-10 | (y+bm.getHeight()*Math.cos((Math.PI*ang)/180)) <= 10 | (y+bm.getHeight()*Math.cos((Math.PI*ang)/180)) >= c.getHeight()-10) & row<1000);
    					c.rotate(ang, 0, 0);
    					Paint p=new Paint();    					
    					p.setAntiAlias(true);
    					p.setFilterBitmap(true);
    					p.setDither(true);
    					c.drawBitmap(bm, 0, 0, p);
    					c.restore();
    				} 
    			    break;			
    			case 3: 
    				elem_count = 0;PlaySound("balls");
    				int[] x = new int[20];
    				int[] y = new int[20];
    				// b holds each placed ball's width; unused slots stay 0 and so never count as
    				// overlapping.
    				int[] b = new int[20];
    				for (int i = 1; i < field+1; i++) {
    					nfile = "b";
    					int p1 = generator.nextInt(4)+1;
    					int p2 = generator.nextInt(4)+1;
    					// Only the first of the two variant numbers decides whether a ball counts
    					// toward elem_count.
    					if(element<1 | element==p1)elem_count++;
    					nfile+=p1+""+p2;
    					bm = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(nfile, "drawable", getPackageName()));   
    					c.save();
    					int bmW = bm.getWidth();
    					int row = 0;
    					int ok;
    					do{
    						x[i] = generator.nextInt(c.getWidth()-bm.getWidth());
    						y[i] = generator.nextInt(c.getHeight()-bm.getHeight()-100);
    						row++;
    						ok=0;
    						for(int o=0;o<20;o++){
    							// Boxes are treated as squares of side bmW, and ok counts the
    							// placed balls that overlap the candidate.
    							if((x[i] < x[o]+b[o]) && (x[i] + bmW > x[o])) if((y[i] < y[o]+b[o]) && (y[i] + bmW > y[o]))ok++;  							
        					}
    						// After 400 tries the overlap is accepted, so placement always ends.
    						if(row>400)ok=0;
    					}while(ok>0);
    					b[i] = bmW;
    					c.translate(x[i], y[i]);
    					c.drawBitmap(bm, 0, 0, null);
    					c.restore();
    				} 
    				break;
			    default: break;
    		}

    		// The delay label is drawn by measuring and laying out a throwaway view by hand, then
    		// drawing it straight onto the canvas.
    		LinearLayout rl = new LinearLayout(getContext());
    		TextView tw = new TextView(getContext());
            tw.setVisibility(View.VISIBLE);
            tw.setText(" "+time+" ms");
            rl.addView(tw);
            rl.measure(c.getWidth(), c.getHeight());	    	    
            rl.layout(0, 0, c.getWidth(), c.getHeight());
            rl.draw(c);
            // Only the first draw posts the switch; a redraw repeats the same set.
            if(!switchPosted) postSwitch();
        }
    }
    
    /**
     * Works as in Calc: releases the prior player, plays raw/ plus the name and catches failures.
     */
    public void PlaySound(String nfile){
		try {
			if (mediaPlayer != null) {
			    mediaPlayer.release();
			}
			mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier("raw/"+nfile, null, getPackageName()));
			mediaPlayer.start();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		
	}
   
    /**
     * Drops any switch already posted so it cannot fire while the activity is in the background.
     */
    protected void onPause(){
		super.onPause();
		switchAllowed = 0;
		handler.removeCallbacksAndMessages(null);
	}
  
    /**
     * This runs only after a pause, because the first switch comes from the first draw. The
     * reposted switch waits the full time again, not just the time that was left.
     */
    protected void onResume(){
		super.onResume();	 
		if(switchAllowed==0){
			switchAllowed = 1;
			postSwitch();
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		switchAllowed = 0;
		if (mediaPlayer != null) {
		    mediaPlayer.release();
		}
   	}

	
    /**
     * The delay is the time from the last draw. The runnable rechecks switchAllowed, so a queued
     * switch does nothing once it is cleared, and finishing after starting Calc keeps this round
     * off the back stack.
     */
    protected void postSwitch(){
    	switchPosted = true;
    	handler.postDelayed(
    		  new Runnable() {
    		    public void run() {
    		    	 if(switchAllowed==1){
    	    				Intent intent = new Intent(Examples.this, Calc.class);
    	    				startActivity(intent);
    	    				finish();
    	    			} 
    		    }
    		  }, time);
	}
}
