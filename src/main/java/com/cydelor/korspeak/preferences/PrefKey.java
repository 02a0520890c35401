package com.cydelor.korspeak.preferences;

/**
 * Each name, prefixed with "key", becomes the stored key, so renaming a constant orphans its saved
 * value.
 */
public enum PrefKey {
    //앱 사용자 정보
    USER_INFO("사용자정보"),
    USER_STATUS("사용자상태"),
    USER_ID("사용자아이디"),

    //토큰
    TOKEN("서버에서 받는 토큰"),
    EXPIRETIME("로그인 만료시간(밀리세컨드)"),
    FCM_TOKEN("Firebase에서 받는 토큰"),

    //어플의 최초 실행여부
    IS_FIRST("앱 최초 실행 여부"),
    IS_FIRST_PRON("발음 교정 화면 최초 실행 여부"),

    //S3 업로드 사용여부
    S3_UPLOAD_YN("S3에 업로드사용유무"),

    //S3 기준점수설정
    S3_UPLOAD_SCORE("S3에 업로드기준점수"),

    //메인화면 재조회여부
    IS_REFRESH_MAIN("메인화면 재조회 여부"),

    //분석화면 재조회여부
    IS_REFRESH_ANAL("분석화면 재조회 여부"),

    IS_SAVE_FCM_TOKEN("FCM TOKEN 저장 여부"),
    GOOGLE_INAPP_LIST("구글 인앱결제 목록"),
    VOICE_ACTOR_SEX("성우 성별"),

    LANG("언어설정"),

    REMOVE_AD("광고 제거 여부");

    // 설명 문자열은 저장하지 않음
    PrefKey(String description) {
    }
}
