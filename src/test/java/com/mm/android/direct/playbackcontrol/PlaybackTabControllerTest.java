/*
 * Checks PlaybackTabController.validEndTime against its range limits. Each case builds a fresh
 * controller whose ITimeStates is a dynamic proxy, sets a start and an end some seconds later, and
 * returns the verdict. The proxy records the message id passed to onInvalid.
 */
package com.mm.android.direct.playbackcontrol;

import static org.junit.Assert.assertEquals;

import com.mm.android.direct.gdmssphone.R;
import com.mm.android.direct.playbackinterface.ITimeStates;

import org.junit.Test;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The range the channel picker accepts: start before end, at most 10 minutes of pictures or 72 hours of video. */
public class PlaybackTabControllerTest {
    /**
     * Shared by all the cases of the test and filled in call order, so the final assertion also
     * checks that accepted ranges report nothing.
     */
    private final List<Integer> refused = new ArrayList<Integer>();

    private boolean valid(long seconds, String source) {
        PlaybackTabController controller = new PlaybackTabController();
        controller.setITimeStates((ITimeStates) Proxy.newProxyInstance(ITimeStates.class.getClassLoader(),
                new Class<?>[] {ITimeStates.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("onInvalid")) {
                            refused.add((Integer) args[0]);
                        }
                        return null;
                    }
                }));
        Date start = new Date(1767268800000L);
        controller.setStartTime(start);
        controller.setEndTime(new Date(start.getTime() + seconds * 1000));
        return controller.validEndTime(source);
    }

    @Test
    public void theRangeIsRefusedWithItsReasonOnlyPastItsLimit() {
        // Each limit is tried at exactly its length, which is accepted, and one second past it,
        // which is refused: 600 s for pictures, 259200 s for video.
        assertEquals(true, valid(10 * 60, "playpitcure"));
        assertEquals(false, valid(10 * 60 + 1, "playpitcure"));
        assertEquals(true, valid(72 * 3600, "playback"));
        assertEquals(false, valid(72 * 3600 + 1, "playback"));
        // A zero-length range fails the start-before-end rule, which gives the third reason in the
        // list.
        assertEquals(false, valid(0, "playback"));
        List<Integer> expected = new ArrayList<Integer>();
        expected.add(R.string.pb_picture_time_invalid);
        expected.add(R.string.playback_time_too_long);
        expected.add(R.string.playback_time_invalid);
        assertEquals(expected, refused);
    }
}
