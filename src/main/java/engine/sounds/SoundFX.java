/*
 * Keeps one EFX reverb per acoustic environment, held in an auxiliary effect slot that sources can
 * be routed to. When the OpenAL context supports EFX, loadFX builds an EAX reverb for each member
 * except nothing and binds it to a newly generated slot; destroy releases the effects and slots
 * again. Without EFX support no slot is made, so getEffectSlotID returns null for every member.
 */
package engine.sounds;

import org.lwjgl.openal.EFX10;
import org.lwjgl.openal.EFXUtil;

/**
 * SoundFX are 3D positional sound effects.<br>
 * They allow to apply dynamically an effect to all the sounds emulated by a certain source.
 */
public enum SoundFX {

	nothing, tunnel, hangar, small_room, padded_room;

	private int effectID;
	/**
	 * Stays null until loadFX runs with EFX support; destroy and callers use null to tell that EFX
	 * is unavailable.
	 */
	private Integer effectSlotID = null;

	public static void loadFX() {
		if (EFXUtil.isEfxSupported())
			for (SoundFX fx : values()) {

				// nothing is given slot 0, and no effect or slot is generated for it.
				if (fx == nothing)
					fx.effectSlotID = 0;
				else {
					// The effect has to exist before the slot is bound to it, since
					// constructEffect is what sets effectID.
					fx.constructEffect();
					fx.effectSlotID = EFX10.alGenAuxiliaryEffectSlots();
					EFX10.alAuxiliaryEffectSloti(fx.effectSlotID, EFX10.AL_EFFECTSLOT_EFFECT, fx.effectID);
				}
			}
		else
			System.err.println("EFX isn't supported!");
	}

	public static void destroy() {
		if (EFXUtil.isEfxSupported())
			for (SoundFX fx : values())
				if (fx.effectSlotID != null) {
					EFX10.alDeleteEffects(fx.effectID);
					EFX10.alDeleteAuxiliaryEffectSlots(fx.effectSlotID);
				}
	}

	/**
	 * Finds the {@link SoundFX} with the given name
	 */
	public static SoundFX parseSoundFX(String string) {
		// An exact, case-sensitive match on the member name, e.g. padded_room resolves but
		// Padded_room throws; a null string fails with a NullPointerException.
		for (SoundFX fx : values())
			if (string.equals(fx.name()))
				return fx;

		throw new IllegalArgumentException("Couldn't find a SoundFX for : " + string);
	}

	/**
	 * @return <code>null</code> if this feature isn't supported
	 */
	public Integer getEffectSlotID() {
		return effectSlotID;
	}

	/**
	 * Builds the reverb preset matching this member.
	 */
	private void constructEffect() {

		// Only the four room members build an effect; nothing falls to default and keeps effectID
		// 0.
		switch (this) {
		case tunnel:
			EaxReverb(13, 13.5f, 1f, -1000, -237, 0, 2.70f, 0.79f, 1.0f, -1214, 0.013f, 0.00f, 0.00f, 0.00f, 395, 0.02f,
					0.00f, 0.00f, 0.00f, 0.250f, 0.000f, 0.250f, 0.000f, -5.0f, 5000.0f, 250.0f, 0f, 0x3f);
			break;

		case hangar:
			EaxReverb(10, 50.3f, 1f, -1000, -1000, 0, 10.05f, 0.23f, 1.0f, -602, 0.020f, 0.00f, 0.00f, 0.00f, 198, 0.030f,
					0.00f, 0.00f, 0.00f, 0.250f, 0.000f, 0.250f, 0.000f, -5.0f, 5000.0f, 250.0f, 0f, 0x3f);
			break;

		case small_room:
			EaxReverb(26, 1.9f, 1f, -1000, -1700, -800, 0.76f, 1.00f, 1.0f, 0, 0.012f, 0.0f, 0.0f, 0.0f, 100, 0.012f, 0.00f,
					0.00f, 0.00f, 0.250f, 0.000f, 0.250f, 0.000f, -5.0f, 5000.0f, 250.0f, 0f, 0x00);
			break;

		case padded_room:
			EaxReverb(26, 1.1f, 0.8f, -1000, 0, -200, 0.17f, 2.00f, 0.41f, 500, 0.007f, 0.0f, 0.0f, 0.0f, -300, 0.015f,
					0.00f, 0.00f, 0.00f, 0.250f, 0.000f, 0.250f, 0.000f, -5.0f, 10268.2f, 251.0f, 0f, 0x20);
			break;

		default:
			break;
		}
	}

	private void genEffect(int type) {
		// The type is checked against the device before anything is generated; if it is
		// unsupported, effectID becomes 0.
		if (EFXUtil.isEffectSupported(type)) {
			effectID = EFX10.alGenEffects();
			EFX10.alEffecti(effectID, EFX10.AL_EFFECT_TYPE, type);
		} else {
			effectID = 0;
			System.err.println(this + " effect type isn't supported!");
		}
	}

	/**
	 * Creates an EAX reverb effect; only the float time, depth and reference
	 * parameters are applied.
	 */
	private void EaxReverb(int environment, float environmentSize, float environmentDiffusion, int room, int roomHF,
			int roomLF, float decayTime, float decayHFRatio, float decayLFRatio, int reflections, float reflectionsDelay,
			float reflectionsPanX, float reflectionsPanY, float reflectionsPanZ, int reverb, float reverbDelay, float reverbPanX,
			float reverbPanY, float reverbPanZ, float echoTime, float echoDepth, float modulationTime, float modulationDepth,
			float airAbsorptionHF, float HFReference, float LFReference, float roomRolloffFactor, int flags) {

		// Twelve of the 28 arguments are applied below; environment size and diffusion, the
		// integer levels, reverb delay, the pans and the flags leave the effect at its defaults.
		genEffect(EFX10.AL_EFFECT_EAXREVERB);

		// For tunnel this sets a decay time of 2.70 s, with an HF ratio of 0.79 applied next.
		EFX10.alEffectf(effectID, EFX10.AL_EAXREVERB_DECAY_TIME, decayTime);

		EFX10.alEffectf(effectID, EFX10.AL_EAXREVERB_DECAY_HFRATIO, decayHFRatio);

		EFX10.alEffectf(effectID, EFX10.AL_EAXREVERB_DECAY_LFRATIO, decayLFRatio);

		EFX10.alEffectf(effectID, EFX10.AL_EAXREVERB_REFLECTIONS_DELAY, reflectionsDelay);

		EFX10.alEffectf(effectID, EFX10.AL_EAXREVERB_ECHO_TIME, echoTime);

		EFX10.alEffectf(effectID, EFX10.AL_EAXREVERB_ECHO_DEPTH, echoDepth);

		EFX10.alEffectf(effectID, EFX10.AL_EAXREVERB_MODULATION_TIME, modulationTime);

		EFX10.alEffectf(effectID, EFX10.AL_EAXREVERB_MODULATION_DEPTH, modulationDepth);

		EFX10.alEffectf(effectID, EFX10.AL_EAXREVERB_AIR_ABSORPTION_GAINHF, airAbsorptionHF);

		EFX10.alEffectf(effectID, EFX10.AL_EAXREVERB_HFREFERENCE, HFReference);

		EFX10.alEffectf(effectID, EFX10.AL_EAXREVERB_LFREFERENCE, LFReference);

		EFX10.alEffectf(effectID, EFX10.AL_EAXREVERB_ROOM_ROLLOFF_FACTOR, roomRolloffFactor);

	}
}
