package li.com.bobsonclinic.mobile;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stub.server.StubServer;

/**
 * Robolectric runner that starts the one stub server of the test run and keeps its classes out of
 * the sandbox, so every test talks to the same instance.
 */
public class StubServerRunner extends RobolectricTestRunner {

    public StubServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            StubServer.start();
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // The class entry also keeps these tests out of a plain RobolectricTestRunner's sandbox:
        // sandboxes are shared by configurations that compare equal, and the package entries are
        // left out of that comparison.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stub.server")
                .doNotAcquireClass(StubServer.class.getName())
                .build();
    }
}
