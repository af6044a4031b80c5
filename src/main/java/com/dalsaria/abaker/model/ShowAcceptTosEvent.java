package com.dalsaria.abaker.model;

/**
 * Event asking to show the terms of service acceptance
 */
public class ShowAcceptTosEvent {
}
