/*
 * Sorts surfaces by material so footsteps and bullet hits pick the right sound. computeMaterial
 * looks for each constant's name inside a surface name and falls back to generic when none
 * matches. Footsteps have a sound set for each material. Bullet hits only tell flesh apart from
 * hard surfaces.
 */
package game.world;

import engine.sounds.RandomSoundGenerator;
import engine.sounds.Sound;

/**
 * Material types used for footstep sound f/x and bullet hitting sounds.
 * 
 */
public enum Material {
	
	dirt,
	flesh,
	grass,
	marble,
	metal,
	water,
	wood,
	generic,

	;
	
	
	public static Material computeMaterial(String name) {
		for (Material material:Material.values()) {
			// The first match in declaration order wins. For example, "wood_dirt" yields dirt
			// because dirt is declared before wood.
			if (name.indexOf(material.name()) != -1 ) {
				return material;
			}
		}
		
		return generic;
	}
	
	
	public Sound getAFootstepSound() {
		switch(this) {
			case dirt:
				return RandomSoundGenerator.physicsFootstepDirt.getASound(); 
			case flesh:
				return RandomSoundGenerator.physicsFootstepFlesh.getASound();
			case grass:
				return RandomSoundGenerator.physicsFootstepGrass.getASound();
			case marble:
				return RandomSoundGenerator.physicsFootstepMarble.getASound();
			case metal:
				return RandomSoundGenerator.physicsFootstepMetal.getASound();
			case water:
				return RandomSoundGenerator.physicsFootstepWater.getASound();
			case wood:
				return RandomSoundGenerator.physicsFootstepWood.getASound();
			default:
				return RandomSoundGenerator.physicsFootstepGeneric.getASound();
		}
	}
	
	public Sound getABulletHitSound() {
		switch(this) {
			case flesh:
				return RandomSoundGenerator.physicsHit_bullet_flesh.getASound();
			// Every material except flesh uses the hard bullet-hit sound, including soft ones such
			// as grass and water.
			default:
				return RandomSoundGenerator.physicsHit_bullet_hard.getASound();
		}
	}

	public boolean isHard() {
		// Dirt, flesh, grass and water are the only soft materials.
		if (this == marble 
				|| this == metal
				|| this == wood
				|| this == generic) {
			
			return true;
			
		} else {
			return false;
		}
	}
	
	public boolean isSoft() {
		return !isHard();
	}
}
