/*
 * Read-only Jackson model for an app notice: whether a notice is shown, its title and text, the
 * latest app version code, and whether voice files are uploaded and at what score; unknown JSON
 * keys are skipped instead of failing the mapping.
 */
package com.cydelor.korspeak.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppNotice {

    private String noticeUseYn; //Y,N

    private int appVerCode;     //최신앱버전

    private String noticeTitle; //공지사항 제목

    private String noticeContent;   //공지사항 내용

    private String uploadYn;        //음성파일 업로드 여부(Y,N)

    /**
     * An int, so if the key is absent the value stays 0 rather than null.
     */
    private int uploadScore;        //앱에서 업로드되는 음성파일 점수

    public int getAppVerCode() {
        return appVerCode;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public String getNoticeUseYn() {
        return noticeUseYn;
    }

    public int getUploadScore() {
        return uploadScore;
    }

    public String getUploadYn() {
        return uploadYn;
    }
}
