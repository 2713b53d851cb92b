/*
 * Plain mutable holder for one stored CLIP user entry: its id, the owning device's id, the number
 * and its slot letter. Each is set separately with no checks, so unset strings stay null and ids
 * stay 0.
 */
package lib.shared.core.model;

/**
 * One CLIP_USERS row: a CLIP user number stored for a device under its slot key (SEQ_LETTER).
 */
public class ClipUser {
    private long id;
    private long deviceId;
    private String number;
    private String seqLetter;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getSeqLetter() {
        return seqLetter;
    }

    public void setSeqLetter(String seqLetter) {
        this.seqLetter = seqLetter;
    }
}
