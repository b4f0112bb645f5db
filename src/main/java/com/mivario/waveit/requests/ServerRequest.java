/*
 * Wrapper holding one WaveDTO, sent as the request body of the POST in PostRequestInterface.
 */
package com.mivario.waveit.requests;

import com.mivario.waveit.models.WaveDTO;

public class ServerRequest {
    private WaveDTO waveDTO;

    public WaveDTO getWaveDTO() {
        return waveDTO;
    }

    public void setWaveDTO(WaveDTO waveDTO) {
        this.waveDTO = waveDTO;
    }
}
