package li.com.bobsonclinic.mobile.data.server;

import lombok.Getter;

/**
 * One room's consultation progress: the room, its doctor and the number being seen.
 */
@Getter
public class BOBClinicData {
    private String room;
    private String doctor;
    private String number;
}
