package com.cydelor.korspeak.common.util;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

//Glide library에서 제공받는 AppGlideModule을 상속받고, GlideModule annotation을 붙여 custom GlideModule을 생성한다.
@GlideModule
public class MyAppGlideModule extends AppGlideModule {



}
