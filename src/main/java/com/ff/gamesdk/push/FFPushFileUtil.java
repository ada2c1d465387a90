/*
 * Keeps per-topic notification state as small text files under Config.FILE_PUSH_CONTENT. A message
 * count lives in a file named by the MD5 of the topic, and a notification id in a file named by
 * the MD5 of the topic plus "push_nid". A shared "push_nid" file holds the highest id saved so
 * far. Missing or unreadable values fall back to defaults (count 0, id 10), and a new topic is
 * offered an id one above the shared counter. None of these methods use their Context parameter.
 */
package com.ff.gamesdk.push;

import android.content.Context;

import com.ff.gamesdk.config.Config;
import com.ff.gamesdk.util.FileUtil;
import com.ff.gamesdk.util.MD5Util;
import com.ff.gamesdk.util.StringUtils;

import java.io.File;

public class FFPushFileUtil {

    /**
     * 获取当前的现在的通知ID
     */
    public static int getCurrentPushNId(Context context) {
        String filename = Config.FILE_PUSH_CONTENT + File.separator + "push_nid";
        String s = FileUtil.readFile(filename);
        // 10 is the base value when the counter file is missing or does not hold a number.
        int usernotificationId = 10;
        try {
            usernotificationId = Integer.parseInt(s);
        } catch (Exception e) {
            usernotificationId = 10;
        }
        return usernotificationId;
    }

    /**
     * 获取消息的数目
     */
    public static int getPushMsgCount(Context context, String usertopic) {
        String filename = "";
        int num = 0;
        // An empty or null topic reads as a count of 0 without touching any file.
        if (!StringUtils.isNull(usertopic)) {
            filename = MD5Util.md5(usertopic);
            String s = FileUtil.readFile(Config.FILE_PUSH_CONTENT + File.separator + filename);
            try {
                num = Integer.parseInt(s);
            } catch (Exception e) {
                num = 0;
            }
        }
        return num;
    }

    /**
     * 获取消息的通知ID
     */
    public static int getPushMsgNId(Context context, String usertopic) {
        int notificationId = 10;
        if (StringUtils.isNull(usertopic)) {
            notificationId = 10;
        } else {
            // Appending "push_nid" before hashing keeps a topic's id file separate from its count
            // file.
            String filename = MD5Util.md5(usertopic + "push_nid");
            String s = FileUtil.readFile(Config.FILE_PUSH_CONTENT + File.separator + filename);
            notificationId = -1;
            try {
                notificationId = Integer.parseInt(s);
            } catch (Exception e) {
                notificationId = -1;
            }
            // With no stored id, the id is one above the counter; for example, a counter of 12
            // gives 13. Nothing is saved here, so until setPushMsgNId stores it, every new topic
            // is offered the same value.
            if (notificationId < 0) {
                notificationId = getCurrentPushNId(context) + 1;
            }
        }
        return notificationId;
    }

    /**
     * 消息数目清零
     */
    public static void resetMsgCount(Context context, String usertopic) {
        // A null topic is ignored here; setPushMsgCount ignores an empty one as well.
        if (usertopic != null) {
            setPushMsgCount(context, usertopic, 0);
        }
    }

    /**
     * 保存当前的notify id
     */
    public static void setCurrentPushNId(Context context, int ni) {
        String filename = Config.FILE_PUSH_CONTENT + File.separator + "push_nid";
        FileUtil.writerFile(filename, String.valueOf(ni));
    }

    /**
     * 保存消息的数目
     */
    public static void setPushMsgCount(Context context, String usertopic, int count) {
        String filename = "";
        if (!StringUtils.isNull(usertopic)) {
            filename = MD5Util.md5(usertopic);
            // The count is saved as decimal text, the form getPushMsgCount parses back.
            FileUtil.writerFile(Config.FILE_PUSH_CONTENT + File.separator + filename, String.valueOf(count));
        }
    }

    /**
     * 保存消息的notify id
     */
    public static void setPushMsgNId(Context context, String usertopic, int notiId) {
        String filename = "";
        if (!StringUtils.isNull(usertopic)) {
            filename = MD5Util.md5(usertopic + "push_nid");
            FileUtil.writerFile(Config.FILE_PUSH_CONTENT + File.separator + filename,
                    String.valueOf(notiId));
            // The shared counter only moves up: with a counter of 12, saving 13 raises it to 13,
            // while saving 11 leaves it at 12.
            int ni = getCurrentPushNId(context);
            if (ni < notiId) {
                setCurrentPushNId(context, notiId);
            }
        }
    }

}
