package it.ixdevex.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** The stored list of installed apps (InstalledApps) is a join read back by split. */
public class StringUtilsTest {

    @Test
    public void aJoinedListSplitsBackWhole() {
        for (List<String> list : Arrays.asList(Collections.<String>emptyList(), Arrays.asList("com.a", ""),
                Arrays.asList("com.a", "com.b"))) {
            assertEquals(list, StringUtils.split(StringUtils.join(list)));
        }
    }
}
