/*
 * Holds app-wide settings read by the screens, and maps numeric notification types to
 * NotificationType.
 */
package com.melvotia.schoolapp;

public class Constants {
    public static String Key = "1234";

    public static String VersionTitle = "1.1";

    public static Integer VersionCode = 10;

    /**
     * Name of the private shared preferences from which the fragments read UserId and SchoolId.
     */
    public static String USER_PREFERENCES_NAME = "UPN";

    public enum NotificationType
    {
        Update(1),Message(2),Quiz(3),RFID(4),Assignment(5),News(6);
        private int numVal;
        NotificationType(int numVal) {this.numVal = numVal;}
        public int getValue() { return numVal; }
    }

    /**
     * Any number outside 1 to 6 falls back to News; for example, 0 and 7 both give News, the same
     * as 6.
     */
    public static NotificationType GetNotificationEnum(int value){
        NotificationType result=NotificationType.News;
        switch (value) {
            case 1 : result = NotificationType.Update;
                break;
            case 2 : result = NotificationType.Message;
                break;
            case 3 : result = NotificationType.Quiz;
                break;
            case 4 : result = NotificationType.RFID;
                break;
            case 5 : result = NotificationType.Assignment;
                break;
            case 6 : result = NotificationType.News;
                break;
        }
        return result;
    }
}
