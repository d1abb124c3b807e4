/*
 * Interface that SubSystemMapper2 extends; it declares no methods.
 */
package jes.ioc.dao.beehive;

public interface SubSystemMapperDao2 {
}
