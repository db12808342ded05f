package standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/** Runs the server stand-ins while the tests run (surefire's listener). */
public class StartStandIns extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        StandIns.start();
    }

    @Override
    public void testRunFinished(Result result) {
        StandIns.stop();
    }
}
