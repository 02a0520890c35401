package com.cydelor.korspeak.common.util;

import android.content.Context;

import com.bumptech.glide.Glide;

public final class GlideHelper {
    //Glide library를 이용할 때는 Glide.with(Context context) method를 이용하여 encapsulation한 RequestManager를 가지고 온다.
    //with method를 호출하면 RequestManager가 활성화된 상태의 View(Activity, ...)의 Life cycle을 고려하여 background에서 가져오기, image view에 할당하기를 진행하도록 할 수 있다.
    //Glide에서 관리되는 RequestManager를 AppRequestManager로 불러온다.
    public static AppRequestManager getRequestManager(Context context) {
        // The cast works only if the Glide module supplies AppRequestManager instances. Otherwise
        // it throws ClassCastException.
        return (AppRequestManager) Glide.with(context);
    }

    /**
     * This overload ties loads to the activity's lifecycle instead of the context's.
     */
    public static AppRequestManager getRequestManager(androidx.fragment.app.FragmentActivity activity) {
        return (AppRequestManager) Glide.with(activity);
    }

}
