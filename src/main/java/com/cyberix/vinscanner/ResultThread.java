package com.cyberix.vinscanner;

/**
 * Where the frame tasks run, beside the decoding.
 */
public class ResultThread extends WorkerThread {
}
