/*
 * Maps a gender label back to an EGender code: the male or female string resource gives MALE or
 * FEMALE, and any other text, null included, gives UNKONWN. Labels are read once, at class load,
 * from the application's resources.
 */
package com.zalsabex.tourguider.util;

import com.zalsabex.tourguider.GuiderApplication;
import com.zalsabex.tourguider.R;
import com.zalsabex.tourguider.constant.EGender;

public class MappingUtil {
    private static final String GENDER_STR_MALE = GuiderApplication.getInstance().getResources().getString(R.string.label_register_gender_male);
    private static final String GENDER_STR_FEMALE = GuiderApplication.getInstance().getResources().getString(R.string.label_register_gender_female);

    public static int getGender(String genderStr){
        return GENDER_STR_MALE.equals(genderStr) ? EGender.MALE.code() : (GENDER_STR_FEMALE.equals(genderStr) ?  EGender.FEMALE.code() : EGender.UNKONWN.code());
    }
}
