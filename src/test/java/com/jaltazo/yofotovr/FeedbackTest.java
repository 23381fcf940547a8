/*
 * Checks that the feedback screen answers an empty text with a toast and then thanks the user once
 * a text is written and sent.
 */
package com.jaltazo.yofotovr;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jaltazo.yofotovr.activity.FeedbackActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FeedbackTest extends AppTestCase {

	@Test
	public void emptyTextGetsServerErrorThenTextIsSent() {
		Activity a = open(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
		a.findViewById(R.id.feedback_btn).performClick();
		VideoDetailTest.waitForToast("Please write your feedback first");
		((EditText) a.findViewById(R.id.feedback_et)).setText("Lovely whales");
		// The same button sends once the text is set.
		a.findViewById(R.id.feedback_btn).performClick();
		VideoDetailTest.waitForToast("Thank you for your feedback");
	}
}
