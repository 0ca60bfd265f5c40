/*
 * Java serialization helpers that turn objects into bytes, bytes back into objects, and make deep
 * copies by a round trip. The stream methods wrap an unbuffered stream in a buffered one and call
 * themselves again, so the real work always runs on a buffered stream. The byte-array methods map
 * null to null, and each stream method closes the stream it ends up using.
 */
package com.solvoria.android.sdk.common.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * シリアライズ用ユーティリティ
 */
public class SerializationUtils
{

    private SerializationUtils()
    {
    }

    //-----------------------------------------------------------------------
    /**
     * オブジェクトクローン関数
     * @param object シリアライズ対応必須
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @SuppressWarnings("unchecked")
    public static <T extends Serializable> T clone(final T object)
            throws IOException, ClassNotFoundException
    {
        // Makes a deep copy, so every object reachable from object must be Serializable; a null
        // object gives null, since serialize returns null and deserialize maps that null back to
        // null.
        return (T) deserialize(serialize(object));
    }

    /**
     * シリアライズ
     * @param obj シリアライズオブジェクト
     * @param outputStream 出力先
     * @throws IOException
     */
    public static void serialize(final Serializable obj, final OutputStream outputStream)
            throws IOException
    {
        // The recursion stops after one wrap, because the wrapper is itself a
        // BufferedOutputStream.
        if (outputStream instanceof BufferedOutputStream == false)
        {
            OutputStream buffered = new BufferedOutputStream(outputStream);
            serialize(obj, buffered);
            return;
        }

        // The ObjectOutputStream constructor writes the stream header at once, so it can throw
        // IOException before the try block starts.
        final ObjectOutputStream oos = new ObjectOutputStream(outputStream);
        try
        {
            oos.writeObject(obj);
            oos.flush();
        }
        finally
        {
            try
            {
                // Closing also closes the caller's stream; the buffer was already flushed above, so
                // only close errors are dropped.
                oos.close();
            }
            catch (final IOException ignored)
            {
                // ignore
            }
        }
    }

    /**
     * シリアライズ
     * @param obj シリアライズ対応必須
     * @throws IOException
     */
    public static byte[] serialize(final Serializable obj)
            throws IOException
    {
        if (obj == null)
        {
            return null;
        }
        else
        {
            // A ByteArrayOutputStream is not buffered, so this call takes the wrapping branch;
            // closing it has no effect, so toByteArray still returns the full data.
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            serialize(obj, baos);
            return baos.toByteArray();
        }
    }

    /**
     * デシリアライズ
     * @param inputStream 入力先ストリーム
     * @throws IOException
     * @throws ClassNotFoundException 対象クラスが無い場合に発生
     */
    public static Object deserialize(final InputStream inputStream)
            throws IOException, ClassNotFoundException
    {
        // As in serialize, one wrap ends the recursion.
        if (inputStream instanceof BufferedInputStream == false)
        {
            InputStream buffered = new BufferedInputStream(inputStream);
            return deserialize(buffered);
        }

        // The constructor reads the stream header at once, so empty or truncated data fails here,
        // before readObject.
        final ObjectInputStream ois = new ObjectInputStream(inputStream);
        try
        {
            // The object is returned after the finally block has closed the stream.
            return ois.readObject();
        }
        finally
        {
            try
            {
                ois.close();
            }
            catch (final IOException ignored)
            {
                // ignore
            }
        }
    }

    /**
     * デシリアライズ
     * @param objectData シリアライズ対応必須
     * @throws IOException
     * @throws ClassNotFoundException 対象クラスが無い場合に発生
     */
    public static Object deserialize(final byte[] objectData)
            throws IOException, ClassNotFoundException
    {
        // Maps null to null, so cloning null returns null.
        if (objectData == null)
        {
            return null;
        }
        else
        {
            return deserialize(new ByteArrayInputStream(objectData));
        }
    }

}
