package com.vallavex.hangjia;
import org.junit.Test;
import com.vallavex.hangjia.activity.more.About;
public class SmokeTest extends AppTest {
    @Test public void about() throws Exception {
        About a = start(About.class, null);
        shot(a, "about");
    }
}
