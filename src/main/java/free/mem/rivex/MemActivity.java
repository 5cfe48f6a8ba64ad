package free.mem.rivex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.applovin.mediation.ads.MaxInterstitialAd;

/**
 * The menu of games, and the state of the game in play that Examples and Calc share. Each button
 * starts one game type: dominoes (example 1), sticks (2), balls (3) or mixed (0, a type each round).
 */
public class MemActivity extends Activity {

	public static int example;
	public static int level;
	public static int i;
	public static int sc;
	public static int bonus;
	public static int bonusmax;
	public static int errors;
	public static int errorsmax;
	public static MaxInterstitialAd interstitialAd;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		interstitialAd = new MaxInterstitialAd(this);

		int[] games = {R.id.Mixed, R.id.Domino, R.id.Sticks, R.id.Balls};
		for (int n = 0; n < games.length; n++) {
			final int game = n;
			findViewById(games[n]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startGame(game);
				}
			});
		}
	}

	/**
	 * Starts a game at its saved level; Examples knows levels 1 to 4, so a game won at level 4
	 * is played at level 4 again.
	 */
	void startGame(int game) {
		example = game;
		ScoreModel scoreModel = new ScoreModel(this, null);
		level = Math.min(scoreModel.getLevel(game), 4);
		scoreModel.close();
		sc = 0;
		errors = 0;
		i = 0;
		bonus = 50;
		errorsmax = 3;
		interstitialAd.loadAd();
		startActivity(new Intent(this, Examples.class));
	}
}
