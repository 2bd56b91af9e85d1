/*
 * Three lower-case String constants, one for each named social service.
 */
package kr.co.gallavex.preorder.common.model;

public interface SNSType {

    String Facebook = "facebook";
    String Naver    = "naver";
    String Kakao    = "kakao";
    
}
