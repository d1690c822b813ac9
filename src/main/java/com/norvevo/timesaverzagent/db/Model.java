package com.norvevo.timesaverzagent.db;

/**
 * Base class of the ORMLite-stored models (VideoData). ORMLite needs the no-argument constructor.
 */
public class Model {

    public Model() {
    }
}
