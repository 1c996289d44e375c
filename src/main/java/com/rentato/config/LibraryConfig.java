package com.rentato.config;

/**
 * Mutable static defaults. Assigning one changes it for every later reader in the process, and the
 * timeouts are in milliseconds.
 */
public class LibraryConfig {
    public static int CONNECTION_READ_TIMEOUT = 30000; //API 연결 시 응답시간, 30초
    public static int CONNECTION_TIMEOUT = 30000; //API 호출 시 타임아웃 설정, 30초
    public static int FILE_CONNECTION_TIMEOUT = 30000; //API 호출 시 FILE 타임아웃 설정, 30초
    public static String REQUEST_METHOD = "GET"; //API Request 기본 방식은 GET 입니다.
    public static String RESULT_TYPE = "JSON"; //API Result 기본 형식 입니다.
    public static String UPLOAD_FILE_KEY = "upload"; //FILE UPLOAD 시 FILE에 대한 KEY값.
    public static boolean IS_SHOW_REQUEST_TXT = false; //API Request 파라미터 보여줄지 여부.
    public static boolean IS_SHOW_RESULT_TXT = false; //API Result 값 보여줄 지 여부.
}
