/*
 * Process-wide singleton that relays encode configuration reads and writes for a device channel
 * through EncodeConfigModule and keeps the last fetched configuration. A successful get stores two
 * clones: mEncodeInfo, which is handed to the registered callback, and mTempEncodeInfo, which
 * serves as a working copy. Bit rate, rate control, quality and enable flags are written to both
 * copies, while compression, resolution and frame-rate changes go only to the working copy and
 * then request capabilities through getEncodeCaps. A get must have succeeded before any update
 * call, since the updates dereference the stored copies. unInit clears everything and drops the
 * singleton, so the next instance() builds a fresh one.
 */
package com.mm.android.direct.remoteconfig.encode;

import com.company.NetSDK.CFG_ENCODE_INFO;
import com.company.NetSDK.CFG_VIDEOENC_OPT;
import com.company.NetSDK.CFG_VIDEO_FORMAT;
import com.mm.android.direct.utility.CloneUtils;
import com.mm.buss.encode.EncodeConfigModule;
import com.mm.buss.encode.LocalConfigCapUtil;
import com.mm.buss.encode.ResolutionTransform;
import com.mm.db.Device;
import com.mm.params.EncodeCapabilities;
import com.mm.params.VideoStandar;

import java.util.ArrayList;

public class EncodeManager implements EncodeConfigModule.EncodeCallback{
    private static EncodeManager mManager;
    private CFG_ENCODE_INFO mEncodeInfo;
    private CFG_ENCODE_INFO mTempEncodeInfo;
    private EncodeCapabilities mEncodeCapabilities;
    private VideoStandar mVideoStandard;

    /**
     * Registers itself as the module's callback when the singleton is built; after unInit, the
     * next instance() registers the new object.
     */
    private EncodeManager() {
        EncodeConfigModule module = EncodeConfigModule.instance();
        module.setCallback(this);
    }
    /**
     * Lazily creates the shared instance under the class lock.
     */
    public synchronized static EncodeManager instance() {
        if (mManager == null) {
            mManager = new EncodeManager();
        }
        return mManager;
    }
    
    public void unInit() {
        mEncodeInfo = null;
        mTempEncodeInfo = null;
        mEncodeCapabilities = null;
        mVideoStandard = null;
        mCallback = null;
        mManager = null;
    }

    private EncodeCallback mCallback;
    public void setCallback(EncodeCallback callback) {
        mCallback = callback;
    }
    
    public CFG_ENCODE_INFO getEncodeInfo() {
        return mEncodeInfo;
    }
    
    public EncodeCapabilities getEncodeCapabilities() {
        return mEncodeCapabilities;
    }
    
    /**
     * The outcome is not returned; it reaches this class through onGetEncodeConfigResult.
     */
    public void getEncodeConfig(Device device, int channelId) {
        EncodeConfigModule module = EncodeConfigModule.instance();
        module.getEncodeConfig(device, channelId);
    }
    
    public void getEncodeConfigEx(Device device, int channelId) {
        EncodeConfigModule.instance().getEncodeConfigEX(device, channelId);
    }
    
    /**
     * The argument order differs: condition comes before info here but after it in the module
     * call.
     */
    public void setEncodeConfigEX(Device device, int channelId, String condition, CFG_ENCODE_INFO info) {
        EncodeConfigModule.instance().setEncodeConfigEX(device, channelId, info, condition);
    }
    
    public void setEncodeConfig(Device device, int channelId, CFG_ENCODE_INFO info) {
        EncodeConfigModule.instance().setEncodeConfig(device, channelId, info);
    }
    
    /**
     * Maps ecName to a compression setting. A match in ECNAME sets emCompression to that index. A
     * match in MODEPROFILE sets compression 7 with a 1-based profile, so the second profile name
     * gives emProfile 2. A name found in both lists ends with the profile setting, because that
     * loop runs second. A name found in neither leaves the format unchanged but still requests
     * capabilities.
     */
    public void updateEncodeType(Device device, int channelId, boolean mainStream, String ecName) {
        int index = 0;
        CFG_VIDEO_FORMAT format = getVideoFormatByStreamType(mainStream, mTempEncodeInfo);
        for (int i = 0; i < LocalConfigCapUtil.ECNAME.length; i++) {
            if (LocalConfigCapUtil.ECNAME[i].equals(ecName)) {
                index = i;
                format.emCompression = index;
                break;
            }
        }
        for (int i = 0; i < LocalConfigCapUtil.MODEPROFILE.length; i++) {
            if (LocalConfigCapUtil.MODEPROFILE[i].equals(ecName)) {
                format.emCompression = 7;
                format.abProfile = true;
                format.emProfile = i + 1;
                break;
            }
        }
        
        // Requests capabilities that match the edited working copy; mEncodeInfo stays untouched.
        EncodeConfigModule.instance().getEncodeCaps(device, channelId, mTempEncodeInfo);
    }
    
    public void updateResolution(Device device, int channelId, boolean mainStream, String resolution) {
        CFG_VIDEO_FORMAT format = getVideoFormatByStreamType(mainStream, mTempEncodeInfo);
        // Converts the resolution text to width and height for the stored video standard, so a
        // configuration must have been fetched first.
        int[] resolutions = ResolutionTransform
                .GetWidthHeight(resolution, mVideoStandard.videoStandar);
        
        format.nWidth = resolutions[0];
        format.nHeight = resolutions[1];
        EncodeConfigModule.instance().getEncodeCaps(device, channelId, mTempEncodeInfo);
    }
    
    public void updateFrameRate(Device device, int channelId, boolean mainStream, int frameRate) {
        CFG_VIDEO_FORMAT format = getVideoFormatByStreamType(mainStream, mTempEncodeInfo);
        format.nFrameRate = frameRate;
        EncodeConfigModule.instance().getEncodeCaps(device, channelId, mTempEncodeInfo);
    }
    
    /**
     * Writes both copies without contacting the device, so the value survives a later failed
     * reload, which rebuilds mEncodeInfo from the working copy.
     */
    public void updateBitRate(boolean mainStream, int bitrate) {
        CFG_VIDEO_FORMAT formatEncodeInfo = getVideoFormatByStreamType(mainStream, mEncodeInfo);
        CFG_VIDEO_FORMAT formatTempEncodeInfo = getVideoFormatByStreamType(mainStream, mTempEncodeInfo);
        formatEncodeInfo.nBitRate = bitrate;
        formatTempEncodeInfo.nBitRate = bitrate;
    }
    
    public void updateVideoEnable(boolean mainStream, boolean s) {
        CFG_VIDEOENC_OPT enc = getVideoEncOptionByStreamType(mainStream, mEncodeInfo);
        CFG_VIDEOENC_OPT tempEnc = getVideoEncOptionByStreamType(mainStream, mTempEncodeInfo);
        enc.bVideoEnable = s;
        tempEnc.bVideoEnable = s;
        // Disabling video also turns audio off on that stream; enabling video leaves audio as it
        // was.
        if (!s) {
            enc.bAudioEnable = false;
            tempEnc.bAudioEnable = false;
        }
    }
    
    public void updateAudioEnable(boolean mainStream, boolean s) {
        CFG_VIDEOENC_OPT enc = getVideoEncOptionByStreamType(mainStream, mEncodeInfo);
        CFG_VIDEOENC_OPT tempEnc = getVideoEncOptionByStreamType(mainStream, mTempEncodeInfo);
        enc.bAudioEnable = s;
        tempEnc.bAudioEnable = s;
        
    }
    
    /**
     * Unlike the other updates, this touches indices 0 to 2 of the stream array, so both copies
     * need at least three entries there.
     */
    public void updateAudiosEnable(boolean mainStream, boolean s) {
        if (mainStream) {
            mEncodeInfo.stuMainStream[0].bAudioEnable = s;
            mEncodeInfo.stuMainStream[1].bAudioEnable = s;
            mEncodeInfo.stuMainStream[2].bAudioEnable = s;
            mTempEncodeInfo.stuMainStream[0].bAudioEnable = s;
            mTempEncodeInfo.stuMainStream[1].bAudioEnable = s;
            mTempEncodeInfo.stuMainStream[2].bAudioEnable = s;
        } else {
            mEncodeInfo.stuExtraStream[0].bAudioEnable = s;
            mEncodeInfo.stuExtraStream[1].bAudioEnable = s;
            mEncodeInfo.stuExtraStream[2].bAudioEnable = s;
            mTempEncodeInfo.stuExtraStream[0].bAudioEnable = s;
            mTempEncodeInfo.stuExtraStream[1].bAudioEnable = s;
            mTempEncodeInfo.stuExtraStream[2].bAudioEnable = s;
        }
    }
    
    public void updateBitRateControl(boolean mainStream, int emBitRateControl) {
        CFG_VIDEO_FORMAT formatEncodeInfo = getVideoFormatByStreamType(mainStream, mEncodeInfo);
        CFG_VIDEO_FORMAT formatTempEncodeInfo = getVideoFormatByStreamType(mainStream, mTempEncodeInfo);
        formatEncodeInfo.emBitRateControl = emBitRateControl;
        formatTempEncodeInfo.emBitRateControl = emBitRateControl;
    }
    
    public void updateQuality(boolean mainStream, int quality) {
        CFG_VIDEO_FORMAT formatEncodeInfo = getVideoFormatByStreamType(mainStream, mEncodeInfo);
        CFG_VIDEO_FORMAT formatTempEncodeInfo = getVideoFormatByStreamType(mainStream, mTempEncodeInfo);
        // Takes a 0-based index and stores it 1-based: quality 0 becomes emImageQuality 1.
        formatEncodeInfo.emImageQuality = quality + 1;
        formatTempEncodeInfo.emImageQuality = quality + 1;
    }
    
    private CFG_VIDEO_FORMAT getVideoFormatByStreamType(boolean mainStream, CFG_ENCODE_INFO encodeInfo) {
        // Only the first entry of each stream array is read or edited by the single-stream
        // updates.
        CFG_VIDEO_FORMAT format = mainStream ? encodeInfo.stuMainStream[0].stuVideoFormat : encodeInfo.stuExtraStream[0].stuVideoFormat;
        return format;
    }

    private CFG_VIDEOENC_OPT getVideoEncOptionByStreamType(boolean mainStream, CFG_ENCODE_INFO encodeInfo) {
        CFG_VIDEOENC_OPT enc = mainStream ? encodeInfo.stuMainStream[0] : encodeInfo.stuExtraStream[0];
        return enc;
    }
    
    /**
     * Result callbacks for the registered UI; the handlers below treat result 0 as success.
     */
    public interface EncodeCallback {
        
        void onGetEncodeConfigEX(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps, VideoStandar videoStandar, ArrayList<String> condition);
        
        void onGetEncodeConfig(int result, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps, VideoStandar videoStandar);
    
        void onSetEncodeConfigEX(int result);
        
        void onSetEncodeConfig(int result);
    }

    @Override
    public void onGetEncodeConfigResult(int info, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps,
            VideoStandar videoStandar) {
        // With no callback registered, the result is dropped and the stored copies stay as they
        // were.
        if (null == mCallback) {
            return;
        }

        // On success both copies are replaced by fresh clones. On failure mEncodeInfo is reset to
        // a clone of the working copy, including edits made by the update methods, so the callback
        // sees that state along with the failing code.
        if (info == 0) {
            mEncodeInfo = CloneUtils.clone(encodeInfo);
            mTempEncodeInfo = CloneUtils.clone(encodeInfo);
            mEncodeCapabilities = encodeCaps;
            mVideoStandard = videoStandar;
        } else {
            mEncodeInfo = CloneUtils.clone(mTempEncodeInfo);
        }
        
        mCallback.onGetEncodeConfig(info, mEncodeInfo, mEncodeCapabilities, mVideoStandard);
    }

    @Override
    public void onSetEncodeConfigEXResult(int info) {
        if (null == mCallback) {
            return;
        }
        mCallback.onSetEncodeConfigEX(info);
    }

    @Override
    public void onSetEncodeConfigResult(int info) {
        if (null == mCallback) {
            return;
        }
        mCallback.onSetEncodeConfig(info);
    }

    @Override
    public void onGetEncodeConfigEXResult(int info, CFG_ENCODE_INFO encodeInfo, EncodeCapabilities encodeCaps,
            VideoStandar videoStandar, ArrayList<String> condition) {
        if (null == mCallback) {
            return;
        }
        // Follows the same storing rule as onGetEncodeConfigResult; the condition list is passed
        // through without being stored.
        if (info == 0) {
            mEncodeInfo = CloneUtils.clone(encodeInfo);
            mTempEncodeInfo = CloneUtils.clone(encodeInfo);
            mEncodeCapabilities = encodeCaps;
            mVideoStandard = videoStandar;
        } else {
            mEncodeInfo = CloneUtils.clone(mTempEncodeInfo);
        }
        
        mCallback.onGetEncodeConfigEX(info, mEncodeInfo, mEncodeCapabilities, mVideoStandard, condition);
    }
}
