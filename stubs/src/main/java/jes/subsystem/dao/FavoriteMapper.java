/* Stand-in for the absent in-house framework (jes.subsystem.dao): MyBatis mapper of users' favourites; injected by the project but never called. */
package jes.subsystem.dao;

public interface FavoriteMapper {
}
