package org.zendarex.angelus.explain.mysql.resources;

import org.zendarex.base.interfaces.IExported;

/**
 * 설  명 : MySQL Explain 실행에 대해서 지원 클래스를 제공한다.
 *
 */
public class ExplainConstantsMYSQL implements IExported 
{
	/* * * *
	 * iBatis SQL Map Configuration File
	 *    
	 */
	public final static String FILE_IBATIS_EXPLAIN_MYSQL = "org/zendarex/angelus/explain/mysql/resources/data/ibatis/config/sqlMapConfigMYSQL.xml";
	
}
