/*
 * Shows one achievement. It compares the title extra with each achievement's title string and puts
 * the matching info string under the title in the layout's two text views.
 */
package com.fenvebex.smokerreducer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.text.NumberFormat;

/**
 * Shows one earned achievement: the title handed on by the Statistics badge and its description.
 * The Money Saver description carries the yearly saving handed on as "moneySaved".
 */
public class AchievementActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.achievements);
		
		// The title is displayed as passed in. A title that matches none of the six strings below
		// leaves the description empty.
		String title = getIntent().getStringExtra("title");
		String info = "";
		
		if (title.equals(getString(R.string.achievementHabitBusterTitle)))
			info = getString(R.string.achievementHabitBusterInfo);
		// Only Money Saver's info takes an argument: the default locale's currency symbol joined
		// to the moneySaved extra, so "$" and "120.00" give "$120.00".
		if (title.equals(getString(R.string.achievementMoneySaverTitle)))
			info = getString(R.string.achievementMoneySaverInfo, NumberFormat.getCurrencyInstance().getCurrency().getSymbol() + getIntent().getStringExtra("moneySaved"));
		if (title.equals(getString(R.string.achievementFaithfulTitle)))
			info = getString(R.string.achievementFaithfulInfo);
		if (title.equals(getString(R.string.achievementHalfwayTrooperTitle)))
			info = getString(R.string.achievementHalfwayTrooperInfo);
		if (title.equals(getString(R.string.achievementDeterminedOneTitle)))
			info = getString(R.string.achievementDeterminedOneInfo);
		if (title.equals(getString(R.string.achievementManifestDestinyTitle)))
			info = getString(R.string.achievementManifestDestinyInfo);
		
		((TextView) findViewById(R.id.achievementActivityBadgeTitleTextView)).setText(title);
		((TextView) findViewById(R.id.achievementActivityAchievementText)).setText(info);
	}
}
