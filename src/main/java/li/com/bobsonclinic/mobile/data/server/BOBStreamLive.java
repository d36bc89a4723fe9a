package li.com.bobsonclinic.mobile.data.server;

import lombok.Getter;

/**
 * The live ultrasound stream. Either address may be empty.
 */
@Getter
public class BOBStreamLive {
    private String play_uri;
    private String rtmp_play_uri;
}
