/*
 * Maps a liveness detection type to the prompt text shown to the user and to the guide animation
 * drawable. Related types, such as a pose and its still variant, share one string or image, and a
 * null type yields an empty string or -1.
 */
package com.alibaba.security.biometrics.build;

import android.view.View;

import com.alibaba.security.biometrics.facelivenesssdk.R;
import com.alibaba.security.biometrics.liveness.face.LivenessDetector;

/**
 * 动作检测工具类
 */
public class DetectActionHelper {

	/**
	 * 动作文本信息
	 */
	public static String getActionText(View target, LivenessDetector.DetectType type) {
		// Stays empty for a null type or for any type the switch doesn't list.
		String _text = "";
		
		if (type == null) {
			return _text;
		}
		
        switch (type) {
            case POS_PITCH_UP:
            case PITCH_STILL:
            	// Strings are read through the given view's resources, so that view decides which
            	// resource set the text comes from.
            	_text = target.getResources().getString(R.string.face_detect_action_raise_head);
                break;
            case POS_PITCH_DOWN:
            	_text = target.getResources().getString(R.string.face_detect_action_pitch_down_head);
                break;
            case POS_YAW_RIGHT:
            	_text = target.getResources().getString(R.string.face_detect_action_turn_right);
                break;
            case POS_YAW_LEFT:
            	_text = target.getResources().getString(R.string.face_detect_action_turn_left);
                break;
            case POS_YAW:
            case YAW_STILL:
            	_text = target.getResources().getString(R.string.face_detect_action_turn_right_or_left);
                break;
            case MOUTH:
            case MOUTH_STILL:
            	_text = target.getResources().getString(R.string.face_detect_action_mounth);
                break;
            case BLINK:
            case BLINK_STILL:
            	// Both blink types end up with the blink prompt; the default that follows adds
            	// nothing.
            	_text = target.getResources().getString(R.string.face_detect_action_blink);
            default:
                break;
        }
        
        return _text;
	}
	
	public static int getActionImageRes(LivenessDetector.DetectType detectType) {
		// -1 marks "no image". It is returned for null and for any type not listed below, so
		// callers must check for it before using the value as a resource id.
		int resId = -1;
		
		if (detectType == null) {
			return resId;
		}
		
        switch (detectType) {
	        case POS_PITCH_UP:
		    case PITCH_STILL:
		    case POS_PITCH_DOWN:
		    	resId = R.drawable.face_guide_pitch_anim;
		    	break;
		    case POS_YAW_RIGHT:
		    case POS_YAW_LEFT:
		    case POS_YAW:
		    case YAW_STILL:
		    	resId = R.drawable.face_guide_yaw_anim;
		    	break;
		    case BLINK_STILL:
		    case BLINK:
		    	resId = R.drawable.face_guide_blink_anim;
		    	break;
		    case MOUTH_STILL:
		    case MOUTH:
		    	resId = R.drawable.face_guide_mouth_anim;
		    	break;
		    default:
		    	break;
        }
        
        return resId;
    }
	
}
