/* Stand-in for the absent in-house framework (jes.subsystem.dao): MyBatis mapper of the job logger; injected by the project but never called. */
package jes.subsystem.dao;

public interface OwlLoggerDao {
}
