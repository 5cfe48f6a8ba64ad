/*
 * Shows the question for the round Examples just drew and collects a typed number through digit
 * buttons. The question string resource is picked from Examples.example and Examples.element.
 * Enter compares the typed digits with Examples.nsum for example 1, or with Examples.elem_count
 * for examples 2 and 3. A right answer adds MemActivity.bonus to MemActivity.sc and a wrong one
 * counts into MemActivity.errors; either way the new tally replaces the question. Reaching
 * bonusmax or errorsmax ends the game with a dialog and a ScoreModel update; otherwise
 * MemActivity.i advances and a new Examples round starts.
 */
package free.mem.rivex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Calc extends Activity{
	/**
	 * Resource name of the question string, built in onCreate from a one-letter prefix per example
	 * type plus the element when one is set.
	 */
	String questionKey = null;

	/**
	 * Holds at most one player at a time: PlaySound releases the old one before making the next,
	 * and onDestroy releases the last.
	 */
	MediaPlayer mediaPlayer;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calc);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/cristal.ttf");
		((TextView)findViewById(R.id.Result)).setTypeface(font);
		
		TextView text = findViewById(R.id.Question);
		switch (Examples.example){
			case 1: 
				questionKey = "d";
			    break;
			case 2: 
				questionKey = "s";
			    break;
			case 3: 
				questionKey = "b";
			    break;
		}
		// Element 0 keeps the bare prefix; otherwise the element is appended, so example 2 with
		// element 3 looks up the string named "s3".
		if(Examples.element>0)questionKey+=Examples.element;
		// The name is resolved at run time, so every prefix and prefix-plus-element combination
		// needs a matching string resource.
		text.setText(getResources().getIdentifier(questionKey, "string", getPackageName()));
		
		final Button Enter = findViewById(R.id.Enter);		
		final Button Clear = findViewById(R.id.Clear);
		final Button Number0 = findViewById(R.id.Number0);
		final Button Number1 = findViewById(R.id.Number1);
		final Button Number2 = findViewById(R.id.Number2);
		final Button Number3 = findViewById(R.id.Number3);
		final Button Number4 = findViewById(R.id.Number4);
		final Button Number5 = findViewById(R.id.Number5);
		final Button Number6 = findViewById(R.id.Number6);
		final Button Number7 = findViewById(R.id.Number7);
		final Button Number8 = findViewById(R.id.Number8);
		final Button Number9 = findViewById(R.id.Number9);
		
		// Each of the ten digit buttons appends its digit to the Result text, so the answer is
		// built left to right with no length limit.
		Number1.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v){	
				PlaySound("buttons");
				TextView text = findViewById(R.id.Result);
				text.setText(text.getText()+"1");
			}
		});	
		Number2.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v){
				PlaySound("buttons");
				TextView text = findViewById(R.id.Result);
				text.setText(text.getText()+"2");
			}
		});
		Number3.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v){				
				PlaySound("buttons");
				TextView text = findViewById(R.id.Result);
				text.setText(text.getText()+"3");
			}
		});
		Number4.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v){
				PlaySound("buttons");
				TextView text = findViewById(R.id.Result);
				text.setText(text.getText()+"4");
			}
		});
		Number5.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v){
				PlaySound("buttons");
				TextView text = findViewById(R.id.Result);
				text.setText(text.getText()+"5");
			}
		});
		Number6.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v){
				PlaySound("buttons");
				TextView text = findViewById(R.id.Result);
				text.setText(text.getText()+"6");
			}
		});
		Number7.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v){
				PlaySound("buttons");
				TextView text = findViewById(R.id.Result);
				text.setText(text.getText()+"7");
			}
		});
		Number8.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v){
				PlaySound("buttons");
				TextView text = findViewById(R.id.Result);
				text.setText(text.getText()+"8");
			}
		});
		Number9.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v){
				PlaySound("buttons");
				TextView text = findViewById(R.id.Result);
				text.setText(text.getText()+"9");
			}
		});
		Number0.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v){
				PlaySound("buttons");
				TextView text = findViewById(R.id.Result);
				text.setText(text.getText()+"0");
			}
		});
		Clear.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v){
				PlaySound("buttons");
				TextView text = findViewById(R.id.Result);
				// Removes only the last digit, and does nothing when the field is already empty.
				if(text.length()>0){
					text.setText(text.getText().subSequence(0, text.length()-1));
				}
			}
		});
		Enter.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v){
				TextView text = findViewById(R.id.Result);
				// An empty answer is ignored: no sound plays, nothing is scored and the activity
				// stays open.
				if(text.length()>0){
					if(Examples.example == 1){
						// The comparison is textual, so a leading zero such as "07" for a sum of 7
						// counts as wrong.
						if(text.getText().equals("" + Examples.nsum)){
							PlaySound("copmlete");
							// The score only rises in bonus steps, and the victory check below
							// needs an exact match, so sc must land on bonusmax rather than pass
							// it.
							MemActivity.sc=MemActivity.sc+MemActivity.bonus;
							text = findViewById(R.id.Question);
							text.setText(getText(R.string.true_message)+" "+MemActivity.sc+"/"+MemActivity.bonusmax);
						} else {
								PlaySound("loss");
								MemActivity.errors++;
								text = findViewById(R.id.Question);
								text.setText(getText(R.string.false_message)+" "+MemActivity.errors+"/"+MemActivity.errorsmax);
								// The error background stays until this activity finishes, so it
								// remains visible while the tally is shown.
								findViewById(R.id.calc_back).setBackgroundColor(getResources().getColor(R.color.background_error));
						}
					} else if(Examples.example == 2){
						if(text.getText().equals("" + Examples.elem_count)){
							PlaySound("copmlete");
							MemActivity.sc=MemActivity.sc+MemActivity.bonus;
							text = findViewById(R.id.Question);
							text.setText(getText(R.string.true_message)+" "+MemActivity.sc+"/"+MemActivity.bonusmax);
						} else {
							PlaySound("loss");
							MemActivity.errors++;
							text = findViewById(R.id.Question);
							text.setText(getText(R.string.false_message)+" "+MemActivity.errors+"/"+MemActivity.errorsmax);
							findViewById(R.id.calc_back).setBackgroundColor(getResources().getColor(R.color.background_error));
						}
					} else if(Examples.example == 3) {
						if(text.getText().equals("" + Examples.elem_count)){
							PlaySound("copmlete");
							MemActivity.sc=MemActivity.sc+MemActivity.bonus;
							text = findViewById(R.id.Question);
							text.setText(getText(R.string.true_message)+" "+MemActivity.sc+"/"+MemActivity.bonusmax);
						} else {
							PlaySound("loss");
							MemActivity.errors++;
							text = findViewById(R.id.Question);
							text.setText(getText(R.string.false_message)+" "+MemActivity.errors+"/"+MemActivity.errorsmax);
							findViewById(R.id.calc_back).setBackgroundColor(getResources().getColor(R.color.background_error));
						}
					}
					// Both end checks return without finishing; the activity stays under the
					// dialog, and the dialog's tap handler finishes it.
					if(MemActivity.sc==MemActivity.bonusmax){
						showVictory();
						PlaySound("victory");
						return;
					}
					if(MemActivity.errorsmax == MemActivity.errors){
						showGameOver();
						return;
					}
					// Advancing MemActivity.i here is what shortens the next round's display time
					// in Examples. Finishing first keeps Calc off the back stack while a new
					// Examples is started.
					MemActivity.i++;
				    finish();
					Intent intent = new Intent(Calc.this, Examples.class);
					startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Looks up a raw resource by name, so "buttons" becomes raw/buttons. Any failure, including a
	 * null player from MediaPlayer.create, is caught and printed, so a missing sound never stops
	 * the game.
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
	
	public void showVictory() {
		// Replaces the stored record for the current example with one at the next level and a
		// score of 0.
		ScoreModel scoreModel = new ScoreModel(this, null);
		scoreModel.remove(MemActivity.example);
		scoreModel.add(MemActivity.example, MemActivity.level+1, 0);
		scoreModel.close();
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.enddialog);
		dialog.setCancelable(false);
				
		String lvl = "";
		// Only levels 1 to 4 after the increment get a label; any other value leaves lvl empty,
		// and the dialog text ends with a blank line.
		switch(MemActivity.level+1){
		case 1:lvl = getString(R.string.level1);
			break;
		case 2:lvl = getString(R.string.level2);
			break;
		case 3:lvl = getString(R.string.level3);
			break;
		case 4:lvl = getString(R.string.level4);
			break;
		
		}
		
		((TextView)dialog.findViewById(R.id.end_text)).setText(getString(R.string.victory)+"\n"+getString(R.string.victory_mess)+"\n"+lvl);
		((TextView)dialog.findViewById(R.id.end_balans)).setText(getString(R.string.scores)+" "+MemActivity.sc);
		LinearLayout layout = dialog.findViewById(R.id.layout_root);
		// Because the dialog is not cancelable, this tap is the only way out: it plays a click,
		// shows the interstitial ad when ready and finishes Calc.
		layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				PlaySound("buttons");
				if(MemActivity.interstitialAd.isReady()) MemActivity.interstitialAd.showAd();
				finish();
			}
		});
		dialog.show();
				
	}
	
	public void showGameOver() {
		ScoreModel scoreModel = new ScoreModel(this, null);
		// The stored record is replaced only when this run's score is higher, so a worse run keeps
		// the earlier best.
		if(scoreModel.getValue(MemActivity.example)<MemActivity.sc) {
			scoreModel.remove(MemActivity.example);
			scoreModel.add(MemActivity.example, MemActivity.level, MemActivity.sc);
		}
		scoreModel.close();
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.enddialog);
		dialog.setCancelable(false);		
				
		((TextView)dialog.findViewById(R.id.end_text)).setText(getString(R.string.gameover)+"\n"+getString(R.string.gameover_mess));
		((TextView)dialog.findViewById(R.id.end_balans)).setText(getString(R.string.scores)+" "+MemActivity.sc);
		LinearLayout layout = dialog.findViewById(R.id.layout_root);
		layout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				PlaySound("buttons");
				if(MemActivity.interstitialAd.isReady()) MemActivity.interstitialAd.showAd();
				finish();
			}
		});
		dialog.show();
					
	}
	
	/**
	 * Releases the last player so no sound keeps its resources after the screen goes.
	 */
	public void onDestroy(){
		super.onDestroy();
		if (mediaPlayer != null) {
		    mediaPlayer.release();
		}
	}

}
