/* Stand-in for the absent in-house framework (jes.subsystem.dao): MyBatis mapper of the dictionary; injected by the project but never called (DictionaryService reads jes_dictionary). */
package jes.subsystem.dao;

public interface DictionaryMapper {
}
