package com.zalvovan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Brings the app up as Android does: the manifest's content providers are created before each test.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private Sandbox sandbox;

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        this.sandbox = sandbox;
        // Switched on before super.beforeTest, which brings the application up, so the manifest's
        // providers exist when the test starts.
        installContentProviders(true);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected void finallyAfterTest(FrameworkMethod method) {
        super.finallyAfterTest(method);
        // Switched back off after the test so the setting does not carry into the next test run in
        // this sandbox.
        installContentProviders(false);
    }

    /** Waits up to 5 s for the next answer, running the main looper meanwhile as Android would. */
    public static String next(BlockingQueue<String> queue) throws InterruptedException {
        // 200 rounds of a 25 ms poll give the 5 s limit. Idling first lets callbacks posted to the
        // main thread deliver their answer.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String answer = queue.poll(25, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        throw new AssertionError("no answer");
    }

    private void installContentProviders(boolean install) {
        try {
            // The setter is found by reflection on the environment's runtime class. Any lookup or
            // invoke failure ends the test as an IllegalStateException.
            Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
            environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, install);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
