package com.ralretec.health.service;

/**
 * Declares no fields or methods.
 */
public class PlaceholderService {
}
