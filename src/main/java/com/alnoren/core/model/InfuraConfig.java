/*
 * Plain holder of three public strings: project_id, project_sec and endpoint.
 */
package com.alnoren.core.model;

public class InfuraConfig {
    public String project_id;
    public String project_sec;
    public String endpoint;
}
