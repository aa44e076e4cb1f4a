/*
 * Two image kinds as enum constants: waveform and spectrogram.
 */
package audio.image;

public enum ImageType { WAVEFORM, SPECTROGRAM }
