/*
 * Static help screen opened from the home level panel: it highlights chosen substrings inside four
 * of the five text blocks from the layout and records a page view. Each block's layout text goes
 * to SpannableHelper.highlightPlaceholders with its highlight strings, block 1 with two and blocks
 * 3 to 5 with one and null, and the returned Spannable replaces the block's text; block 2 keeps
 * its layout text. The toolbar shows an up arrow and its own title, and Calligraphy wraps the base
 * context for custom fonts.
 */
package it.ixdevex.timcheckapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.widget.TextView;

import it.ixdevex.report.EventReporter;
import it.ixdevex.timcheckapp.core.SpannableHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HowItWorksActivity extends AppCompatActivity {
	private TextView textBlock1;
	private TextView textBlock2;
	private TextView textBlock3;
	private TextView textBlock4;
	private TextView textBlock5;
	private static Spannable spannedCache = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_how_it_works);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.hw_ab_title);

		textBlock1 = (TextView) findViewById(R.id.text1);
		textBlock2 = (TextView) findViewById(R.id.text2);
		textBlock3 = (TextView) findViewById(R.id.text3);
		textBlock4 = (TextView) findViewById(R.id.text4);
		textBlock5 = (TextView) findViewById(R.id.text5);

		// The cast to String needs plain layout text: when the layout text carries markup, getText
		// returns a styled Spanned rather than a String and the cast throws ClassCastException.
		Spannable spannable1 = SpannableHelper.highlightPlaceholders(
				(String) textBlock1.getText(), getString(R.string.hw_text1_sub0),
				getString(R.string.hw_text1_sub1));
		textBlock1.setText(spannable1, TextView.BufferType.SPANNABLE);

		Spannable spannable3 = SpannableHelper.highlightPlaceholders(
                (String)textBlock3.getText(), getString(R.string.hw_text3_sub0), null);
		textBlock3.setText(spannable3, TextView.BufferType.SPANNABLE);

		Spannable spannable4 = SpannableHelper.highlightPlaceholders(
				(String) textBlock4.getText(), getString(R.string.hw_text4_sub0),
				null);
		textBlock4.setText(spannable4, TextView.BufferType.SPANNABLE);

		Spannable spannable5 = SpannableHelper.highlightPlaceholders(
				(String) textBlock5.getText(), getString(R.string.hw_text5_sub0),
				null);
		textBlock5.setText(spannable5, TextView.BufferType.SPANNABLE);

        EventReporter.putPageView("/Home/HowItWorks");

	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

}
