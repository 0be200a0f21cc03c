package com.lorrotor.yim.core.operation;

/**
 * A medium listener that ignores every change; subclasses override what they react to.
 */
public class MediumAdapter implements IMediumListener {
}
