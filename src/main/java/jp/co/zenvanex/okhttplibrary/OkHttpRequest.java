/*
 * Runs one asynchronous download on an OkHttp call, streaming the body to disk while computing its
 * SHA-256 digest, and reports the outcome through an OkHttpCallback. The public download resets
 * the retry counter and hands off to the private one, whose callback handles network failures,
 * non-200 responses, hash mismatches and write errors. Each of these enqueues a clone of the call
 * through Retry until the retry budget is used up, and only then reports failure. With hash
 * checking on, the body goes to a "_tmp" name and is moved to its real path only if its unpadded
 * Base32 digest matches the path's last segment.
 */
package jp.co.zenvanex.okhttplibrary;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class OkHttpRequest
{
	/**
	 * Maximum number of re-sends, and the count of failures so far; both live on the instance and
	 * are shared by every retry of its download.
	 */
	int retry;
	int retryCount;

	public void download(Call call, String filepath, boolean is_hash_check, int retry, OkHttpCallback callback)
	{
		this.retry = retry;
		retryCount = 0;
		download(call, filepath, is_hash_check, callback);
	}

	private void download(Call call, String filePath, boolean is_hash_check, OkHttpCallback callback)
	{
		// Without hash checking the body is written straight to the final path.
		final String tmpFilename = is_hash_check ? filePath + "_tmp" : filePath; //temp filename to use hash.

		call.enqueue(new Callback()
		{
			//Urlにアクセスできないとき
			@Override
			public void onFailure(@NotNull Call call, @NotNull IOException e)
			{
				// Connection-level failures are retried first; the callback sees Network, or
				// Timeout for a socket timeout, only once retries are used up or the call was
				// cancelled.
				if (Retry(call, this))
					return;

				final String url_key = call.request().url().toString();
				int error_type = OkHttpWrapper.ErrorType.Network.ordinal();

				if (e instanceof SocketTimeoutException)
					error_type = OkHttpWrapper.ErrorType.Timeout.ordinal();

				if (callback != null)
					callback.onFailure(url_key, error_type, e.getMessage());
			}

			//Urlにアクセスできたとき
			@Override
			public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException
			{
				int responseCode = response.code();
				final String responseProtocol = response.protocol().toString();
				final String responseMsg = response.message();
				final String key_url = call.request().url().toString();
				try
				{
					if (responseCode == 200)//200 = 成功
					{
						String hash = SaveFile(response.body().byteStream(), tmpFilename);
						boolean is_ok = true;
						if (is_hash_check)
						{
							// The expected digest is the last path segment with every '=' removed,
							// matching the unpadded Base32 that SaveFile returns; a 32-byte
							// SHA-256 gives a 52-character name.
							String lastkey = filePath.substring(filePath.lastIndexOf("/") + 1);
							lastkey = lastkey.replace("=", "");
							is_ok = hash.equals(lastkey);
							if (is_ok)
								new File(tmpFilename).renameTo(new File(filePath));
							else
								new File(tmpFilename).delete();
						}
						if (is_ok)
						{
							// On success the second argument is the response protocol string, such
							// as "http/1.1", not the HTTP status message.
							if (callback != null)
								callback.onResponse(key_url, responseProtocol);
						}
						else
						{
							if (!Retry(call, this))
								if (callback != null)
									callback.onFailure(key_url, OkHttpWrapper.ErrorType.HashCheck.ordinal(), "hash check error");
						}
					}
					else//200以外 = 失敗
					{
						if (!Retry(call, this))
							if (callback != null)
								callback.onFailure(key_url, OkHttpWrapper.ErrorType.Http.ordinal(), responseCode + " " + responseMsg);
					}
				}
				catch (final Exception e)
				{
					// Any exception while saving lands here. A message containing ENOSPC means a
					// full disk, which is reported at once because the || returns before Retry is
					// called; other errors are retried first.
					int error_type = OkHttpWrapper.ErrorType.System.ordinal();
					String msg = e.getMessage();
					if (msg == null)
						msg = "" + e;
					if (msg.contains("ENOSPC"))
						error_type = OkHttpWrapper.ErrorType.DiskFull.ordinal();

					if ((error_type == OkHttpWrapper.ErrorType.DiskFull.ordinal()) || (!Retry(call, this)))
						if (callback != null)
							callback.onFailure(key_url, error_type, msg);
				}
				finally
				{
					// The body and response are closed on every path, including after a retry has
					// been enqueued.
					response.body().close();
					response.close();
				}
			}
		});
	}

	boolean Retry(Call call, Callback callback)
	{
		retryCount++;
		// With retry = 2, retryCount goes 1, 2, 3, giving at most two re-sends and three attempts
		// in total. A cancelled call is never re-sent.
		if (retryCount <= retry && !call.isCanceled())
		{
			// An OkHttp Call can be executed only once, so the retry enqueues a clone of the same
			// request with the same callback.
			Call new_call = call.clone();
			new_call.enqueue(callback);
			return true;
		}
		return false;
	}

	//レスポンス取得した情報を保存
	private String SaveFile(InputStream in, String filename) throws Exception
	{
		BufferedInputStream bis = null;
		FileOutputStream fos = null;

		MessageDigest hash = null;
		try
		{
			hash = MessageDigest.getInstance("SHA-256");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IOException("NoSuchAlgorithmException : SHA-256");
		}
		try
		{
			File file = new File(filename);

			if (!file.getParentFile().exists()) file.getParentFile().mkdirs();

			fos = new FileOutputStream(file);
			bis = new BufferedInputStream(in);

			byte[] buffer = new byte[1024];
			int size;

			// Each chunk is written and fed to the digest in the same pass, so the hash covers
			// exactly the bytes saved.
			while ((size = bis.read(buffer)) != -1)
			{
				fos.write(buffer, 0, size);
				hash.update(buffer, 0, size);
			}

			fos.flush();
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			// The output is closed before the input, and an exception from reading or writing
			// still propagates after both are closed.
			if (fos != null)
				fos.close();
			if (bis != null)
				bis.close();
		}
		return Base32ToString(hash.digest(), false);
	}

	/**
	 * Encodes bytes as Base32 with the A-Z, 2-7 alphabet, five bits per character, in a buffer
	 * sized for whole 5-byte groups of 8 characters. For example, the byte 0x61 (01100001) gives
	 * 01100 = 'M', then the leftover 001 shifted to 00100 = 'E', so "ME" unpadded or "ME======"
	 * padded.
	 */
	String Base32ToString(byte[] data, boolean padding)       //Base32変換
	{
		if (data == null || data.length == 0)
			throw new IllegalArgumentException("input");

		int countnum = (int) Math.ceil(data.length / 5.0);

		int returnStringLength = (countnum * 8);
		char[] returnArray = new char[returnStringLength];

		// bits carried over from the previous byte, and how many bits the current char still needs
		byte next = 0;
		int bitsRemaining = 5;

		int currentPos = 0;
		for (int i = 0; i < data.length; i++)
		{
			int b = data[i] & (0xFF);
			returnArray[currentPos++] = Base32ValueToChar((byte) (next | (b >>> (8 - bitsRemaining))));

			// When fewer than 4 bits were still needed, at least 5 bits of this byte remain,
			// enough for a whole second character.
			if (bitsRemaining < 4)
			{
				returnArray[currentPos++] = Base32ValueToChar((byte) ((b >>> (3 - bitsRemaining)) & (0x1F)));
				bitsRemaining += 5;
			}

			bitsRemaining -= 3;
			// The byte's unused low bits move to the top of the next character; data[i] is
			// sign-extended here, but the 0x1F mask drops the extra bits.
			next = (byte) ((data[i] << bitsRemaining) & (0x1F));
		}

		// write the leftover bits and pad the rest if requested
		if (currentPos != returnStringLength)
		{
			returnArray[currentPos++] = Base32ValueToChar(next);

			if (padding)
			{
				while (currentPos != returnStringLength)
				{
					returnArray[currentPos++] = '=';
				}
			}
		}

		return new String(returnArray, 0, currentPos);
	}

	/**
	 * Maps 0-25 to 'A'-'Z' and 26-31 to '2'-'7'; 32 or more is rejected.
	 */
	char Base32ValueToChar(byte data)          //Base32変換
	{
		if (data < 26)
		{
			return (char) ((data) + 'A');
		}

		if (data >= 32)
		{
			throw new IllegalArgumentException("Byte is not a value Base32 value.");
		}

		return (char) ((data - 26) + '2');
	}
}
