/*
 * Pairs an audio reference with an int audio_ime, the only field in these models stored as a
 * number rather than text.
 */
package com.weltavia.linker.model;

public class TeacherPublishWorkListModel {
    /**
     * As an int, this field starts at 0 rather than null under the no-argument constructor.
     */
    private int audio_ime;
    private String audio;

    public TeacherPublishWorkListModel() {
    }

    public TeacherPublishWorkListModel(int audio_ime, String audio) {
        this.audio_ime = audio_ime;
        this.audio = audio;
    }

    public int getAudio_ime() {
        return audio_ime;
    }

    public void setAudio_ime(int audio_ime) {
        this.audio_ime = audio_ime;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }
}
