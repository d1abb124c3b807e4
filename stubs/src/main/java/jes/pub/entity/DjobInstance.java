/* Stand-in for the absent in-house framework (jes.pub.entity): a distributed job instance (row of djob_instance). */
package jes.pub.entity;

public class DjobInstance extends DjobInstanceKey {
}
