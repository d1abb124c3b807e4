/* Stand-in for the absent in-house framework (jes.pub.runtime): the SQL dialect of the main data source. */
package jes.pub.runtime;

public enum DBType {
    mysql, oracle, h2
}
