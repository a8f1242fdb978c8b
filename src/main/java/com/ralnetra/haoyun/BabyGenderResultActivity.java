/*
 * Shows a gender result taken from the BABY_IS_BOY extra. The default layout stands for a boy, and
 * a false value swaps in the girl background. The retest button only finishes, going back to the
 * previous screen.
 */
package com.ralnetra.haoyun;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class BabyGenderResultActivity extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final boolean isBoy = this.getIntent().getExtras()
				.getBoolean(BabyGenderActivity.BABY_IS_BOY, true);
		if (!isBoy) {
			final View layout = this
					.findViewById(R.id.layout_baby_gender_result);
			if (layout != null) {
				layout.setBackgroundResource(R.drawable.baby_gender_girl_background);
			}
		}

		final ImageButton btn = (ImageButton) this
				.findViewById(R.id.btn_retest);
		if (btn != null) {
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BabyGenderResultActivity.this.finish();
				}
			});
		}
	}

	@Override
	protected int getContentViewResourceId() {
		return R.layout.baby_gender_result;
	}
}
