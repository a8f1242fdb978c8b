/*
 * Shows the possible baby blood types passed in the Intent under
 * BloodTypeActivity.BABY_BLOOD_TYPES as a background image chosen by how many types there are and
 * which ones. The list holds BloodType getValue strings such as OA, matching the output of
 * BloodType.test. The retest button closes this screen and returns to the one that opened it.
 */
package com.ralnetra.haoyun;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import java.util.List;

public class BloodTypeResultActivity extends AbstractActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The extras and the list must both be present, because the code below dereferences them.
        List<String> babyBloodTypes = bundle.getStringArrayList(BloodTypeActivity.BABY_BLOOD_TYPES);
        // 根据可能血型切换背景图片
        if (babyBloodTypes.size() < 4)
        {
            View layout = findViewById(R.id.layout_blood_type_result);
            if (layout != null) {
                int resourceId = 0;
                if (babyBloodTypes.size() == 3) {
                    resourceId = R.drawable.blood_type_result_a_b_ab_background;
                } else if (babyBloodTypes.size() == 2) {
                    // Values are compared as allele-pair strings: A is OA and B is OB, so A with B
                    // means the list holds both OA and OB.
                    if (babyBloodTypes.contains(BloodTypeActivity.BloodType.A.getValue()) && babyBloodTypes.contains(BloodTypeActivity.BloodType.B.getValue())) {
                        resourceId = R.drawable.blood_type_result_a_b_background;
                    } else if (babyBloodTypes.contains(BloodTypeActivity.BloodType.A.getValue()) && babyBloodTypes.contains(BloodTypeActivity.BloodType.O.getValue())) {
                        resourceId = R.drawable.blood_type_result_a_o_background;
                    } else if (babyBloodTypes.contains(BloodTypeActivity.BloodType.B.getValue()) && babyBloodTypes.contains(BloodTypeActivity.BloodType.O.getValue())) {
                        resourceId = R.drawable.blood_type_result_b_o_background;
                    }
                }
                if (resourceId != 0) {
                    layout.setBackgroundResource(resourceId);
                }
            }
        }

        // 重新测试按钮
        ImageButton btnRetest = (ImageButton) findViewById(R.id.btn_retest);
        if (btnRetest != null) {
            btnRetest.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // finish returns to the screen that started this one.
                    finish();
                }
            });
        }
    }
    

    @Override
    protected int getContentViewResourceId() {
        return R.layout.blood_type_result;
    }
}
