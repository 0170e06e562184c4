/*
 * Implements the emitter's empty callback with a body that does nothing.
 */
package com.nordelor.particles;

class NoopEmptyListener implements ParticleEmitter.EmptyListener {
    final ParticleEmitter emitter;

    NoopEmptyListener(ParticleEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public void onEmpty() {
    }
}
