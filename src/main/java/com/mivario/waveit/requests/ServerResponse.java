/*
 * Reply type of the GET call in GetRequestInterface, carrying a message string and the WaveDTO
 * returned for the requested code.
 */
package com.mivario.waveit.requests;

import com.mivario.waveit.models.WaveDTO;

public class ServerResponse {
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public WaveDTO getWaveDTO() {
        return waveDTO;
    }

    public void setWaveDTO(WaveDTO waveDTO) {
        this.waveDTO = waveDTO;
    }

    /**
     * Backing field for getWaveDTO and setWaveDTO.
     */
    private WaveDTO waveDTO;


}
