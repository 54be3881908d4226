/*
 * Caches a token delivered to listeners of a task from a service found through ServiceHub.
 * syncToken starts the request under a lock and attaches the listeners. The success listener
 * stores any non-empty value in a volatile field, while the failure listener only logs. getToken
 * briefly contends for the same lock and then returns the field, which starts as the empty string.
 */
package sdk.identity.core;

import android.text.TextUtils;

import com.huawei.agconnect.core.d.a.a_2;
import com.huawei.agconnect.core.d.a.b_2;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import sdk.common.log.Logger;
import sdk.connect.ServiceHub;
import sdk.task.FailureListener;
import sdk.task.ResultTask;
import sdk.task.SuccessListener;

public class TokenProcessor
{
	private static TokenProcessor sInstance = new TokenProcessor();

	private final Lock lock = new ReentrantLock();
	private volatile String token = "";
	
	public TokenProcessor()
	{
	}
	
	public static TokenProcessor getInstance()
	{
		return sInstance;
	}
	
	public String getToken()
	{
		try


        { //尝试获取锁，最多等待1秒。
            // The one-second wait bounds how long a reader blocks while syncToken holds the lock;
            // the token is returned whether or not the lock was obtained in time.
            if (lock.tryLock(1000, TimeUnit.MILLISECONDS))
            {
                //获取锁之后，记录日志。
                Logger.info("TokenProcessor", "get token");
            }
        }
        catch (InterruptedException e)
        {
            Logger.warn("TokenProcessor", "ReentrantLock interrupted exception");
        }
        finally
        {
            //释放锁。
            try
            {
                // Unlock runs in every case, and any exception it throws is caught and only
                // logged.
                lock.unlock();
            }
            catch (Exception e1)
            {
                Logger.warn("TokenProcessor", "unlock error");
            }
        }
		return token;
	}

	public void syncToken()
	{

        try
        {
            // The lock is held while the request is started and the listeners are attached, and it
            // is released in the finally block.
            lock.lock();

					//调用AGC提供的方法，获取token。
            ResultTask<b_2> tokenTask = ServiceHub.getInstance().getService(a_2.class).a();

            tokenTask.addSuccessListener(new TokenSuccessListener());

            tokenTask.addFailureListener(new TokenFailureListener());

        }
				catch(NoClassDefFoundError e)
				{
					Logger.error("TokenProcessor","syncToken(): agc class not found");
				}
        catch (Exception e)
        {
					Logger.error("TokenProcessor","syncToken(): unknown exception on the AGC SDK.");
				}
        finally
        {
            //释放锁。
            try
            {
                lock.unlock();
            }
            catch (Exception e1)
            {
                Logger.warn("TokenProcessor", "unlock error");
            }
        }
    }

	private class TokenSuccessListener implements SuccessListener<b_2>
    {
        @Override
        public void onSuccess(b_2 tokenResult)
        {
            //获取到token值。
            String tokenStr = tokenResult.a();
            // An empty result leaves the earlier token in place rather than clearing it.
            if (!TextUtils.isEmpty(tokenStr))
            {
                token = tokenStr;
            }
            else
            {
                Logger.info("AGCToken", "token is empty");
            }
            Logger.debug("AGCToken", "success: " + tokenResult.b());
        }
    }
	
	static class TokenFailureListener implements FailureListener
    {
        @Override
        public void onFailure(Exception e)
        {
            Logger.error("AGCToken", "failed: " + e.getMessage());
        }
    }
}
