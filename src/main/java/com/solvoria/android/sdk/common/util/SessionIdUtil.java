/*
 * Keeps a session id as text in a file in the app's private files directory. getId creates a
 * random UUID on first use and reads the file back, setId overwrites it with a caller's value, and
 * create writes only when the file is absent. Nothing is cached, so every getId reads the file and
 * sees the latest setId.
 */
package com.solvoria.android.sdk.common.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

public class SessionIdUtil
{
    /**
     * ログ出力用
     */
    private final static String TAG = SessionIdUtil.class.getSimpleName();

    /**
     * インストールファイル名
     */
    private static final String INSTALLATION = "SessionID";

    /**
     * インストールIDの作成判定
     * @param context
     * @return true - 作成済み，false - 未作成
     */
    public static boolean exists(Context context)
    {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        return installation.exists();
    }

    /**
     * インストールIDの作成
     * @param context
     */
    public static void create(Context context)
    {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        if (!installation.exists())
        {
            try
            {
                writeInstallationFile(installation);
            }
            catch (Exception e)
            {
                // File errors surface as an unchecked RuntimeException, so callers need no throws
                // clause.
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * インストールIDの取得
     * @param context
     * @return
     */
    public static String getId(Context context)
    {
        File installation = new File(context.getFilesDir(), INSTALLATION);
        try
        {
            if (!installation.exists())
            {
                writeInstallationFile(installation);
            }
            // A file written earlier by setId is returned as is; a new UUID is generated only when
            // the file is absent.
            return readInstallationFile(installation);
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * A null sessionId leaves the file untouched and returns null; any other value replaces the
     * stored id, even when a file already exists.
     */
    public static String setId(Context context,String sessionId)
    {
        if(sessionId != null){
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try
            {
                writeInstallationFile(installation,sessionId);
            }
            catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
        return sessionId;
    }

    /**
     * インストールファイルの読み込み
     * @param installation
     * @return
     * @throws IOException
     */
    private static String readInstallationFile(File installation) throws IOException
    {
        byte[] bytes = FileUtil.getBytes(installation);
        // Both the write and this read use the platform default charset, so the round trip returns
        // the same text.
        return new String(bytes);
    }

    /**
     * インストールファイルの書き込み
     * @param installation
     * @throws IOException
     */
    private static void writeInstallationFile(File installation) throws IOException
    {
        // The UUID's 36-character hyphenated string is the stored id.
        String id = UUID.randomUUID().toString();
        FileUtil.write(installation, id.getBytes());
    }

    private static void writeInstallationFile(File installation,String sessionId) throws IOException
    {
        FileUtil.write(installation, sessionId.getBytes());
    }
}
